/*
 * Computes the MD5 digest of the byte array given at construction, using Bouncy Castle's MD5, and
 * renders any byte array as lower-case hex.
 */
import org.bouncycastle.crypto.digests.MD5Digest;

public class ByteEncoder
{
	private byte data[];

	public ByteEncoder(byte data[])
	{
		this.data = data;
	}

	public byte[] digest()
	{
		MD5Digest digest = new MD5Digest();
		byte result[] = new byte[digest.getDigestSize()];
		digest.update(data, 0, data.length);
		digest.doFinal(result, 0);
		return result;
	}

	public static String toHex(byte bytes[])
	{
		String digits = "0123456789abcdef";
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < bytes.length; i++)
		{
			// Masking with 15 after the shift keeps negative bytes in range: byte -1 gives 15
			// twice, so "ff".
			sb.append(digits.charAt((bytes[i] >> 4) & 15));
			sb.append(digits.charAt(bytes[i] & 15));
		}

		return sb.toString();
	}
}
