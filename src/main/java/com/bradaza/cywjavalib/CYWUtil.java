/*
 * Holds process-wide settings in a lazily created singleton: the context that the billing and
 * sound classes use, the target billing store, and a hex key with its salt.
 * GetBase64EncodedPublicKey combines the key and salt digit by digit with XOR and turns the result
 * back into text.
 */
package com.bradaza.cywjavalib;

import android.content.Context;

public class CYWUtil {
	/**
	 * Static, so shared by every instance; set by EnableBilling and read by
	 * GetBase64EncodedPublicKey.
	 */
	private static String publicKey,salt;
	private static Context  context;
	private static boolean billingEnabled=false,isAmazonApp=false;
	private static CYWUtil instance = null;
	public static String userAgentData="";
	
	public enum BILLING_STORE {
	    GOOGLE, AMAZON ,SAMSUNG
	}
	/**
	 * An instance field, unlike the others; defaults to GOOGLE.
	 */
	private BILLING_STORE billing_store=BILLING_STORE.GOOGLE;
	
	public static CYWUtil GetInstance() {
	    if (instance == null) {
	      instance = new CYWUtil();
	    }
	    return instance;
	  }
	
	/**
	 * Falls back to "1" when the package lookup throws.
	 */
	public static String GetVersionCode(){
	    int version_code=1;
	    try {
		    version_code=GetInstance().GetContext().getPackageManager().getPackageInfo(GetInstance().GetContext().getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ""+version_code;
	}
	
	public static String GetVersionName(){
	    String version_name= "1.0";
	    try {
		    version_name=GetInstance().GetContext().getPackageManager().getPackageInfo(GetInstance().GetContext().getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version_name;
	}
	
	public void SetContext (Context con){
		context = con;
	}
	
	public Context GetContext (){
		return context;
	}
	
	public static boolean IsAmazonApp (){
		return isAmazonApp;
	}
	public static void SetAmazonApp(boolean isAmazonApp) {
		CYWUtil.isAmazonApp = isAmazonApp;
	}
	
	public void SetTargetStore (final CYWUtil.BILLING_STORE _billing_store){
		billing_store = _billing_store;
	}
    
    public CYWUtil.BILLING_STORE GetTargetStore (){
		return billing_store;
	}
    
	/**
	 * Only sets the Amazon flag; for other stores it leaves the flag as it was.
	 */
	public void EnableBilling (final CYWUtil.BILLING_STORE _billing_store, final String encodedPublicKey, final String saltKey){
		if(_billing_store==BILLING_STORE.AMAZON){
			SetAmazonApp(true);
		}
		billingEnabled=true;
		SetTargetStore(_billing_store);
		publicKey=encodedPublicKey;
		salt=saltKey;
	}
	
	/**
	 * Joins the strings with commas: {"a","b"} gives "a,b"; an empty array gives "".
	 */
	public String GetStringOfArray(final String[] array){
		String list = "";
		for (int i = 0; i < array.length; i++) {
			list += array[i];
			if (i < array.length - 1)
				list += ",";
		}
		return list;
	}
	
	public boolean IsBillingEnabled (){
		return billingEnabled;
	}
	
	public String GetBase64EncodedPublicKey(){
		return XOR(publicKey,salt);
	}
	
	/**
	 * Each hex digit of key is XORed with the salt digit at i modulo the salt length, so the salt
	 * repeats. For example, key "4A" and salt "0F" give 4^0=4 and A^F=5, so "45", which
	 * HexToString turns into byte 0x45, "E". The key needs an even length, and each resulting pair
	 * must be at most 7F for parseByte.
	 */
	private String XOR(final String key,final String salt){
		StringBuilder sb = new StringBuilder();
			for (int i = 0; i < key.length(); i++)
			{
				int just = HexToChar(key.charAt(i)) ^ HexToChar(salt.charAt(i % salt.length()));
				sb.append(CharToHex(just));
			}
		return HexToString(sb.toString());
	}
    
	private char CharToHex(final int nybble)
	{
		if (nybble < 0 || nybble > 15)
			throw new IllegalArgumentException();
        	
		return "0123456789ABCDEF".charAt(nybble);
	}
	
	private int HexToChar(final char c)
	{
		if (c >= '0' && c <= '9')
			return (int) (c - '0');
        	
		if (c >= 'A' && c <= 'F')
			return (int) (c - 'A' + 10);
        	
		if (c >= 'a' && c <= 'f')
			return (int) (c - 'a' + 10);
        	
		throw new IllegalArgumentException();
	}
	
	private String HexToString(final String txtInHex){
		byte [] txtInByte = new byte [txtInHex.length() / 2];
		int j = 0;
		for (int i = 0; i < txtInHex.length(); i += 2)
		{
			txtInByte[j++] = Byte.parseByte(txtInHex.substring(i, i + 2), 16);
		}
		// The bytes are decoded with the platform's default charset.
		return new String(txtInByte);
	}
}
