/*
 * Groups six nested classes with the outer class, and each nested class has only a private
 * constructor, so none of them can be instantiated from outside.
 */
package com.lenovo.ideafriend.zxing;

public final class Intents {

	private Intents() {
	}

	public static final class Scan {
		private Scan() {
		}
	}

	public static final class History {
		private History() {
		}
	}

	public static final class Encode {
		private Encode() {
		}
	}

	public static final class SearchBookContents {
		private SearchBookContents() {
		}
	}

	public static final class WifiConnect {
		private WifiConnect() {
		}
	}

	public static final class Share {
		private Share() {
		}
	}
}
