/*
 * Maps the barcode broadcast's symbology code to read or not read.
 */
package com.torbeno.core;

/**
 * DSIC條碼廣播(EXTRA_BARCODE_DECODED_SYMBOLE)的條碼種類代碼
 */
public class BarcodeDeclaration {
	public enum SYMBOLOGY_IDENT {
		/** 未讀到條碼(-1) */
		NOT_READ(-1),
		/** 已解碼的條碼種類 */
		DECODED(0);

		private final int value;

		SYMBOLOGY_IDENT(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Only -1 gives NOT_READ; every other code, e.g. 0 or 12, gives DECODED.
		 */
		public static SYMBOLOGY_IDENT fromInteger(int x) {
			return x == NOT_READ.value ? NOT_READ : DECODED;
		}
	}
}
