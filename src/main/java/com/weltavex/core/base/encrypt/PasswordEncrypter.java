/*
 * Encrypts and decrypts strings with DES through StringEncrypter, using a key built by joining
 * three constants. DBUtil calls decrypt on the stored database password before connecting. main is
 * a command-line helper that prints the result of encrypting its text.
 */
package com.weltavex.core.base.encrypt;

public class PasswordEncrypter {
	/*This class is to encrypt and decrypt passwords using a fixed DES key.
	*/
	private static final String ENCRYPTION_SCHEME = "DES";
	private static final String KEY1 = "KEY1_PLACEHOLDER";
	private static final String KEY2 = "KEY2_PLACEHOLDER";
	private static final String KEY3 = "KEY3_PLACEHOLDER";
	private PasswordEncrypter(){
		
	}

	public static void main(String args[])
	{
		String plainText = null;
		String cryptOut = null;
		String key=null;
		try
		{			
			String encrptOnOff="encrypt";
			plainText="PASSWORD_PLACEHOLDER";					
			// The keys are joined in the same order as in decrypt, so output printed here can be
			// decrypted there.
			key = KEY1+KEY2+KEY3;
			StringEncrypter encoder = new StringEncrypter(ENCRYPTION_SCHEME, key);
			// encrptOnOff is set to "encrypt" just above, so this branch always encrypts.
			if (encrptOnOff.equalsIgnoreCase("encrypt"))
				cryptOut=encoder.encrypt(plainText);
			else
				cryptOut = encoder.decrypt(plainText);
			System.out.println("cryptOut-->"+cryptOut);
		}
		catch(Exception ex)
		{
			try
			{
				throw new Exception("PasswordEncrypter main "+ex.getMessage());
			}
			catch(Exception e)
			{
			}
		}
		finally
		{			
			plainText=null;
			key=null;			
		}
	}
	
	/*
	 * Decrypts the given string; returns null if decryption fails
	 */
	public static String decrypt(String encodedString)
	{
		// Stays null when decryption throws, and that null is what the caller receives.
		String dcrptStr = null;
		String dcrptKey = null;
		try
		{
			dcrptKey = KEY1+KEY2+KEY3;	
			StringEncrypter decoder = new StringEncrypter(ENCRYPTION_SCHEME,dcrptKey);
			dcrptStr = decoder.decrypt(encodedString);
		}
		catch(Exception ex)
		{
			try
			{
				throw new Exception("PasswordEncrypter decrypt "+ex.getMessage());
			}
			catch(Exception e)
			{
			}
		}		
		return dcrptStr;
	}
}
