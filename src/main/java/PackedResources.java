import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

//Container of xor-encrypted resources: an image and a string table
public final class PackedResources
{
	private byte[] rawData = null, key = null;
	private Image image = null;
	public String[] strings;

	/**
	 * setKey must be called first, because parse() sizes every key copy from this.key.
	 */
	public final void load(byte[] fileName)
	{
		InputStream is;
		is = NDGE.instance.getClass().getResourceAsStream(new String(fileName));
		try
		{
			int br; //bytes read
			// The read buffer is a quarter of free memory; 2,000,000 free bytes give a
			// 500,000-byte buffer.
			byte[] buf = new byte[(int)Runtime.getRuntime().freeMemory() / 4];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((br = is.read(buf)) > 0)
			{
				baos.write(buf, 0, br);
			}
			is.close();
			baos.flush();
			baos.close();
			rawData = baos.toByteArray();
		}
		catch (Exception e) { rawData = null; }
		parse();
	}
	
	//Simple xor-based cipher.
	private static void xorWithKey(byte[] data, byte[] key)
	{
		for (int i = 0, j = 0; i < data.length; i++)
		{
			// (x | k) & (~x | ~k) equals x ^ k; each key byte is a digit character shifted down by
			// '0'.
			data[i] = (byte)((data[i] | (int)(key[j] - '0')) &
					(~data[i] | ~(int)(key[j] - '0')));
			// The key index wraps around, so a three-byte key is applied as 0,1,2,0,1,2...
			j = j < key.length - 1 ? j + 1 : 0;
		}
	}
	
	/**
	 * The first key.length bytes are the data key, xored with the main key; the rest is the
	 * payload, xored with the data key.
	 */
	private void parse()
	{
		//extract the data key stored at the start
		byte[] key = new byte[this.key.length];
		System.arraycopy(rawData, 0, key, 0, key.length);
		//decode it with the main key
		xorWithKey(key, this.key);
		//copy the rest of bytes and deal with them
		byte[] encryptedData = new byte[rawData.length - key.length];
		System.arraycopy(rawData, key.length, encryptedData, 0, encryptedData.length);
		rawData = null;
		xorWithKey(encryptedData, key);
		try
		{
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(encryptedData));
			// Payload layout: a count byte, then per resource a short size, a flag byte (1 means a
			// key.length local key follows), then size bytes. Both fields are signed, so the
			// limits are 127 resources and 32767 bytes each.
			byte resCount = dis.readByte(); //how much resources to extract
			for (int i = 0; i < resCount; i++)
			{
				short resSize = dis.readShort(); //how long this specific resource is
				boolean isEncrypted;
				byte[] localKey;
				if (dis.read() == 1) //contains key?
				{
					isEncrypted = true;
					localKey = new byte[this.key.length]; //if so, then read it
					dis.read(localKey, 0, localKey.length);
				}
				else //else no key
				{
					isEncrypted = false;
					localKey = null;
				}
				byte[] res = new byte[resSize]; //time to extract resource
				dis.read(res, 0, res.length);
				//decrypt if necessary
				if (isEncrypted) xorWithKey(res, localKey);
				// Only resources 0 and 3 are kept; all others are read and discarded.
				switch (i) //and how to deal with specifically extracted resource?
				{
				case 0: //image
					image = Image.createImage(res, 0, res.length);
					break;
				case 3: //strings
					Vector v = new Vector();
					ByteArrayInputStream bais = new ByteArrayInputStream(res);
					DataInputStream bdis = new DataInputStream(bais);
					try
					{
						while (true)
						{
							// Each string is a short length followed by its bytes; the table ends
							// at EOF.
							byte[] sbytes = new byte[bdis.readShort()];
							bdis.read(sbytes, 0, sbytes.length);
							v.addElement(TextUtil.decode(new String(sbytes)));
						}
					}
					catch (EOFException ex)
					{
						bdis.close();
						strings = new String[v.size()];
						v.copyInto(strings);
					}
					break;
				}
			}
		}
		catch (IOException e) {}
	}
	
	public final void setKey(byte[] key)
	{
		this.key = key;
	}
	
	public final Image getImage()
	{
		return image;
	}
	
	/**
	 * Drops only the key and raw bytes; the image and strings stay available.
	 */
	public final void clear()
	{
		key = null;
		rawData = null;
	}
}
