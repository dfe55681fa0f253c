/*
 * Guesses a family relationship or a sex from a contact name by checking the name against fixed
 * word lists in a set order. The public method walks str_all by index, using the whole name for
 * the relationship lists, its last two characters for the two-character name lists and its last
 * character for the one-character lists. The private helper then checks whether that piece appears
 * in the list. The first list that contains the piece decides the result, which is read from
 * familyconnect_all at the same index, and no match gives NAME_FAMILY_NULL. All tables are static
 * and are only read by the shown code.
 */
package com.lenovo.ideafriend.contacts.util;

public class Nametosex {
    /**
     * These codes are the values callers receive; a code can appear for more than one list, as the
     * man and woman codes each cover two lists.
     */
    private static final int NAME_FAMILY_GRANDFATHER = 0;
    private static final int NAME_FAMILY_GRANDMA     = 1;
    private static final int NAME_FAMILY_FATHER      = 2;
    private static final int NAME_FAMILY_MOTHER      = 3;
    private static final int NAME_FAMILY_HUSBAND     = 4;
    private static final int NAME_FAMILY_WIFE        = 5;
    private static final int NAME_FAMILY_BROTHER     = 6;
    private static final int NAME_FAMILY_SISTER      = 7;
    private static final int NAME_FAMILY_SON         = 8;
    private static final int NAME_FAMILY_DAUGHTER    = 9;
    private static final int NAME_FAMILY_MAN         = 10; //男人
    private static final int NAME_FAMILY_WOMAN       = 11; //女人
    private static final int NAME_FAMILY_NULL        = 12; //空
    // status of relationship
    private static String[] str_grandfather = { "爷爷", "外公","祖父", "外祖父", "姥爷","grandfather", "granddad" };
    private static String[] str_grandma = { "奶奶", "外婆","祖母", "外祖母", "姥姥", "grandmother", "grandma" };
    /**
     * Each relationship list, including this one, is compared with the entire name, ignoring case.
     * So "Father" matches here, but a longer name that merely contains one of these words does
     * not.
     */
    private static String[] str_father = { "爹", "爹爹", "阿爸", "爸", "爸爸", "老爸", "父亲", "父", "丈人", "岳父", "father", "dada" };
    private static String[] str_mother = { "娘", "阿妈", "妈妈", "妈", "老妈", "母亲", "母", "丈母娘", "岳母", "mother", "mama" };
    private static String[] str_husband = { "老公", "丈夫", "郎君", "相公", "孩子他爸", "husband" };
    private static String[] str_wife = { "老婆", "娘子", "妻子", "夫人", "孩子他妈", "wife" };
    private static String[] str_brother = { "姐夫", "妹夫", "哥", "老哥", "二哥", "三哥", "四哥", "哥哥", "大哥", "表哥", "堂哥", "弟", "弟弟", "老弟","二弟", "三弟", "四弟", "大弟", "小弟", "表弟", "堂弟", "brother" };
    private static String[] str_sister = { "姐", "二姐", "三姐", "四姐", "大姐", "小姐", "姐姐","老姐", "表姐", "堂姐", "妹", "妹妹", "二妹","三妹", "四妹", "老妹", "小妹", "表妹", "堂妹", "sister" };
    private static String[] str_son = { "儿子", "儿", "son" };
    private static String[] str_daughter = { "女儿", "女", "daughter" };
    /**
     * These single characters, written as Unicode escapes, are compared only with the last
     * character of the name, at index 12 of str_all.
     */
    private static String[] str_man = { "\u7238", "\u7237", "\u516c", "\u8205", "\u53d4", "\u7239", "\u7236", "\u5f1f",
                                        "\u54e5", "\u9ed8", "\u5ba5", "\u4f1f", "\u78ca", "\u658c", "\u6893", "\u5b50", "\u9633", "\u8fdc",
                                        "\u4e16", "\u821c", "\u4e1e", "\u4e3b", "\u4ea7", "\u4ec1", "\u4ec7", "\u4ed3", "\u4ed5", "\u4ede",
                                        "\u4efb", "\u4f0b", "\u4f17", "\u4f38", "\u4f50", "\u4f7a", "\u4f83", "\u4faa", "\u4fc3", "\u4fdf",
                                        "\u4fe1", "\u4fe3", "\u4fee", "\u501d", "\u5021", "\u5027", "\u507f", "\u50a8", "\u50d6", "\u50e7",
                                        "\u50f3", "\u5112", "\u4fca", "\u5217", "\u5219", "\u521a", "\u521b", "\u524d", "\u5251", "\u52a9",
                                        "\u52ad", "\u52bf", "\u52d8", "\u53c2", "\u53d4", "\u540f", "\u55e3", "\u58eb", "\u58ee", "\u5b7a",
                                        "\u5b88", "\u5bbd", "\u5bbe", "\u5b8b", "\u5b97", "\u5b99", "\u5ba3", "\u5b9e", "\u5bb0", "\u5c0a",
                                        "\u5cd9", "\u5cfb", "\u5d07", "\u5d08", "\u5ddd", "\u5dde", "\u5de1", "\u5e05", "\u5e9a", "\u6218",
                                        "\u624d", "\u627f", "\u62ef", "\u64cd", "\u658b", "\u660c", "\u6641", "\u66a0", "\u66f9", "\u66fe",
                                        "\u73fa", "\u73ae", "\u73f9", "\u7412", "\u741b", "\u7429", "\u742e", "\u7438", "\u744e", "\u739a",
                                        "\u749f", "\u74a5", "\u745c", "\u751f", "\u7574", "\u77d7", "\u77e2", "\u77f3", "\u7802", "\u78ab",
                                        "\u793a", "\u793e", "\u7956", "\u795a", "\u7965", "\u7985", "\u7a39", "\u7a46", "\u7ae3", "\u7ae6",
                                        "\u7efc", "\u7f1c", "\u7eea", "\u8231", "\u8237", "\u8239", "\u8f7c", "\u8f91", "\u8f69", "\u6770",
                                        "\u699c", "\u78a7", "\u8446", "\u83b1", "\u84b2", "\u5929", "\u4e1c", "\u94a2", "\u94ce", "\u94d6",
                                        "\u94e0", "\u94f8", "\u94ff", "\u950b", "\u9547", "\u952e", "\u9570", "\u9997", "\u65ed", "\u9a8f",
                                        "\u9aa2", "\u9aa5", "\u9a79", "\u9a7e", "\u9a84", "\u8bda", "\u8be4", "\u8d50", "\u6155", "\u7aef",
                                        "\u5f81", "\u575a", "\u5efa", "\u5f13", "\u5f3a", "\u5f66", "\u5fa1", "\u608d", "\u64ce", "\u6500",
                                        "\u65f7", "\u6602", "\u6677", "\u5065", "\u5180", "\u51ef", "\u52bb", "\u5578", "\u67f4", "\u6728",
                                        "\u68ee", "\u6734", "\u9a9e", "\u9ad8", "\u9b41", "\u9b4f", "\u9c9b", "\u9cb2", "\u9e70", "\u4e15",
                                        "\u4e52", "\u5019", "\u5195", "\u52f0", "\u5907", "\u5baa", "\u5bc6", "\u5c01", "\u5c71", "\u5cf0",
                                        "\u5f3c", "\u5f6a", "\u5f6d", "\u65c1", "\u65e5", "\u662a", "\u6634", "\u80dc", "\u6c49", "\u6c57",
                                        "\u6d69", "\u6d9b", "\u6dcf", "\u6d66", "\u6f89", "\u6f8e", "\u6f94", "\u6fee", "\u6fef", "\u701a",
                                        "\u701b", "\u704f", "\u6ca7", "\u865a", "\u8c6a", "\u8c79", "\u8f85", "\u8f88", "\u8fc8", "\u90b6",
                                        "\u5408", "\u90e8", "\u9614", "\u96c4", "\u9706", "\u9707", "\u97e9", "\u4fef", "\u9881", "\u9887",
                                        "\u9891", "\u9894", "\u98d2", "\u98d9", "\u98da", "\u9a6c", "\u4eae", "\u4ed1", "\u4edd", "\u4ee3",
                                        "\u510b", "\u5229", "\u529b", "\u52bc", "\u52d2", "\u5353", "\u54f2", "\u5586", "\u5c55", "\u5e1d",
                                        "\u5f22", "\u5f29", "\u5f70", "\u5f8b", "\u5fb7", "\u5fd7", "\u5fe0", "\u632f", "\u633a", "\u63a3",
                                        "\u65f2", "\u65fb", "\u660a", "\u662e", "\u664b", "\u665f", "\u6678", "\u6715", "\u6717", "\u6bb5",
                                        "\u6bbf", "\u6cf0", "\u6ed5", "\u709c", "\u714a", "\u9009", "\u7384", "\u52c7", "\u7a3c", "\u9ece",
                                        "\u8d24", "\u946b", "\u8f89", "\u58a8", "\u6b27", "\u6709", "\u53cb", "\u95fb", "\u95ee", "\u6b63",
                                        "\u6c38", "\u8d85", "\u519b", "\u5468", "\u8d35", "\u9e4f", "\u6210", "\u9f99", "\u5792", "\u5316",
                                        "\u5175", "\u65b0", "\u6bc5", "\u4fdd", "\u5e7f", "\u4e49", "\u5174", "\u826f", "\u6d77", "\u798f",
                                        "\u5168", "\u56fd", "\u5b66", "\u53d1", "\u6b66", "\u98de", "\u5f6c", "\u5bcc", "\u5eb7", "\u8fbe",
                                        "\u5ca9", "\u8302", "\u8fdb", "\u548c", "\u535a", "\u5148", "\u656c", "\u4f1a", "\u7fa4", "\u90a6",
                                        "\u7ecd", "\u529f", "\u677e", "\u5584", "\u539a", "\u5e86", "\u6c11", "\u88d5", "\u6cb3", "\u6c5f",
                                        "\u653f", "\u8c26", "\u4ea8", "\u5947", "\u56fa", "\u8f6e", "\u7ff0", "\u4f2f", "\u5b8f", "\u8a00",
                                        "\u82e5", "\u9e23", "\u670b", "\u6881", "\u680b", "\u7ef4", "\u542f", "\u514b", "\u4f26", "\u7fd4",
                                        "\u6cfd", "\u8fb0", "\u81f4", "\u6811", "\u884c", "\u65f6", "\u76db", "\u94a7", "\u51a0", "\u7b56",
                                        "\u817e", "\u6995", "\u822a", "\u5f18"};
    /**
     * The entries here are two characters long, and they are compared with the last two characters
     * of the name at index 10, before any single-character list is tried.
     */
    private static String[] str_man_two = { "男人", "刚强", "坚毅", "勇猛", "强力", "力量", "正义","奇伟", "英杰", "梅芳"};
    /**
     * Like str_man, this list is matched against the last character only, at index 13, so it is
     * reached only when no earlier list matched.
     */
    private static String[] str_woman = { "\u5988", "\u5a18", "\u59d0", "\u59b9", "\u59e8", "\u5976", "\u59d1", "\u5a46",
                                          "\u5029", "\u5030", "\u5040", "\u5072", "\u5986", "\u4eea", "\u5973", "\u5974", "\u59b6", "\u5983",
                                          "\u59d7", "\u59dd", "\u59f9", "\u59ff", "\u5a75", "\u59dc", "\u59e3", "\u5ac2", "\u5ae6", "\u5af1",
                                          "\u59ec", "\u5a07", "\u5a1f", "\u5ae3", "\u5a55", "\u5a67", "\u5a34", "\u5a49", "\u59de", "\u59ef",
                                          "\u59f2", "\u59f3", "\u5a1c", "\u598d", "\u5999", "\u5a06", "\u5a09", "\u5a25", "\u5a9a", "\u5ab1",
                                          "\u5ad4", "\u5a77", "\u739f", "\u73c6", "\u73ca", "\u73e0", "\u73b2", "\u73f4", "\u745b", "\u743c",
                                          "\u7476", "\u747e", "\u745e", "\u73cd", "\u73ab", "\u7433", "\u742c", "\u7457", "\u7430", "\u8587",
                                          "\u73c2", "\u82b3", "\u82af", "\u82b1", "\u831c", "\u836d", "\u8377", "\u83b2", "\u8389", "\u83b9",
                                          "\u83ca", "\u829d", "\u840d", "\u71d5", "\u82f9", "\u854a", "\u82ae", "\u838e", "\u83c0", "\u83c1",
                                          "\u82d1", "\u82b8", "\u828a", "\u8317", "\u8354", "\u83f2", "\u84c9", "\u84d3", "\u857e", "\u85b0",
                                          "\u9896", "\u8283", "\u8513", "\u66fc", "\u6edf", "\u6ee2", "\u6dd1", "\u6dde", "\u6f29", "\u6f2a",
                                          "\u6d9f", "\u971c", "\u96ea", "\u971e", "\u9716", "\u99a1", "\u99a5", "\u79c0", "\u9732", "\u98d8",
                                          "\u7b60", "\u51dd", "\u5de7", "\u7f8e", "\u9759", "\u60e0", "\u7fe0", "\u96c5", "\u7ea2", "\u6625",
                                          "\u5170", "\u4e3d", "\u4fea", "\u53c6", "\u549b", "\u56e1", "\u5f69", "\u5f64", "\u5f68", "\u6674",
                                          "\u662d", "\u537f", "\u6bd3", "\u74a7", "\u7075", "\u6167", "\u76c8", "\u8273", "\u51e4", "\u96c1",
                                          "\u94b0", "\u9526", "\u9edb", "\u60c5", "\u68a6", "\u989c", "\u97f5", "\u7eb9", "\u7ea4", "\u4f9d",
                                          "\u70c1", "\u70df", "\u6657", "\u7434", "\u6885", "\u679d", "\u7231", "\u83ba", "\u5a9b", "\u5a23",
                                          "\u7490", "\u5a05", "\u99a8", "\u8482", "\u9a90", "\u7477", "\u5b3f", "\u5ada", "\u7eee", "\u6e58",
                                          "\u9e43", "\u96ef", "\u8339", "\u4fd0", "\u7470", "\u6dc7", "\u73ee", "\u8299", "\u840c", "\u82b7",
                                          "\u59ae", "\u59a4", "\u5349", "\u8431", "\u9753", "\u5706", "\u970f"};
    /**
     * Checked at index 11 against the last two characters of the name; it shares the woman code
     * with str_woman.
     */
    private static String[] str_woman_two = { "女人", "雅静","梦洁", "梦璐", "惠茜","漫妮", "语嫣", "桑榆", "倩雪", 
                                              "香怡", "灵芸", "玉珍", "美琳", "雨嘉", "美丽", "佳人", "志俊"};
    
    /**
     * The order here is the priority order: every relationship list comes before the name lists,
     * and two-character lists come before one-character lists. The index of each list must line up
     * with familyconnect_all.
     */
    private static final String[][] str_all = { str_grandfather, str_grandma,
        str_father, str_mother, str_husband, str_wife, str_brother,
        str_sister, str_son, str_daughter, str_man_two, str_woman_two, str_man,
        str_woman};
    /**
     * Read with the same index i as str_all, so reordering either array without the other changes
     * which code a match returns.
     */
    private static int[] familyconnect_all = { NAME_FAMILY_GRANDFATHER,
        NAME_FAMILY_GRANDMA, NAME_FAMILY_FATHER, NAME_FAMILY_MOTHER,
        NAME_FAMILY_HUSBAND, NAME_FAMILY_WIFE, NAME_FAMILY_BROTHER,
        NAME_FAMILY_SISTER, NAME_FAMILY_SON, NAME_FAMILY_DAUGHTER,
        NAME_FAMILY_MAN, NAME_FAMILY_WOMAN, NAME_FAMILY_MAN,NAME_FAMILY_WOMAN,NAME_FAMILY_NULL };

    /**
     * Returns one of the NAME_FAMILY codes for the name. For example, "妈妈" matches str_mother at
     * i=3 and returns 3. "王雅静" fails the whole-name lists 0 to 9, and its last two characters "雅静"
     * miss str_man_two at i=10. They match str_woman_two at i=11, so the result is 11. A null or
     * empty name returns 12 at once.
     */
    public static int chinaname_to_familyconnect_or_sex(String name) {
	String new_name = null;
	// This stays NAME_FAMILY_NULL when the name is null or empty, or when no list contains the
	// piece tried.
	int familyconnect = NAME_FAMILY_NULL;
	// The loop runs over str_all's length, so only codes at indices below it can be returned.
	int all_family_size = str_all.length;

	if (name == null || name.isEmpty()) {
	    return familyconnect;
	}
	for (int i = 0; i < all_family_size; i++) {
	    // A one-character name skips both two-character lists, since substring(length - 2) would
	    // be out of range. Otherwise, for "王雅静", new_name becomes "雅静".
	    if (i == 10||i==11) {		  //2个字的人名
		if (name.length() < 2)
		    continue;
		else
		    new_name = name.substring(name.length() - 2);
	    }else if (i == 12||i==13) {		  //1个字的人名
			// The earlier empty check guarantees length is at least 1, so this always takes
			// exactly the final character.
			new_name = name.substring(name.length() -1);
		    }
	    else {
		// Indices 0 to 9 compare the full name, so extra characters around a relationship word
		// prevent a match in these lists.
		new_name = name;
	    }
	    // The first matching list wins and the loop stops, so a name that fits both a relationship
	    // list and a name list gets the relationship code.
	    if (is_family_include_this_name(new_name, str_all[i])) {
		familyconnect = familyconnect_all[i];
		break;
	    }
	}
	return familyconnect;
    }

    /**
     * Returns true only when some entry equals the name, ignoring case. A null or empty name, or a
     * null or empty list, gives false.
     */
    private static boolean is_family_include_this_name(String name,
	    String[] family) {
	if (name == null || name.isEmpty())
	    return false;
	if (family == null || family.length == 0)
	    return false;
	for (String str : family) {
	    // The entry is the receiver, and equalsIgnoreCase returns false for a null argument, so
	    // the name side alone could not throw here. The earlier null check also stops a null name
	    // before it reaches this loop.
	    if (str.equalsIgnoreCase(name)) {
		return true;
	    }
	}
	return false;
    }
}
