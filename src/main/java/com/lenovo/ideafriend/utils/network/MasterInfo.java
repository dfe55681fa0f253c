/*
 * Plain data holder for a profile record, sent as JSON by UploadInfoRequest and returned inside
 * GetResponce. The no-argument constructor leaves Sex at 0 and every string null.
 */
package com.lenovo.ideafriend.utils.network;

public class MasterInfo
{
	public MasterInfo(){}
    /**
     * Assigns every field except Imgage, which stays null unless it is set directly.
     */
    public MasterInfo(int sex, String phone, String qq, String sina, String Birthday, String location,
            String school, String company, String email, String name, String signature) {
        this.Sex = sex;
        this.Phone = phone;
        this.QQ = qq;
        this.Sina = sina;
        this.Birthday = Birthday; 
        this.Location = location;
        this.Schcool = school;
        this.Comany = company;
        this.Email = email;
        this.Name = name;
        this.Signature = signature;
    }
    public int Sex;
    public String Phone;
    public String QQ;
    public String Sina;
    public String Birthday;
    public String Location;
    public String Schcool;
    public String Comany;
    public String Email;
    public String Name;
    public String Signature;
    public String Imgage;

}
