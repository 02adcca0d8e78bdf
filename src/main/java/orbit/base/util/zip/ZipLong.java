package orbit.base.util.zip;

/**
 * Utility class that represents a four byte integer with conversion rules for
 * the little endian byte order of ZIP files.
 * 
 */
public final class ZipLong
    implements Cloneable 
{
	private long value;

    public ZipLong( long value )
    {
		this.value = value;
	}

	/**
	 * 低字节码，高字节在后
	 * 
	 * @param bytes
	 */
	public ZipLong( byte[] bytes )
    {
		this(bytes, 0);
	}

	/**
	 * 低字节码，高字节在后
	 * 
	 * @param bytes
	 * @param offset
	 */
	public ZipLong( byte[] bytes, int offset )
    {
		// Reads bytes offset..offset+3, lowest byte first. The masks keep the value unsigned, in
		// 0..4294967295. For example, 01 00 00 80 gives 0x80000001 = 2147483649.
		value = ( bytes[offset + 3] << 24 ) & 0xFF000000L;
        value +=  ( bytes[offset + 2] << 16 ) & 0xFF0000;
        value += ( bytes[offset + 1] << 8 ) & 0xFF00;
        value +=  ( bytes[offset] & 0xFF );
	}
    
	public byte[] getBytes()
    {
        byte[] result = new byte[4];
        // Writes the lowest byte first, the inverse of the byte[] constructor. Bits above 32 are
        // dropped.
        result[0] = (byte)( ( value & 0xFFL ) );
        result[1] = (byte)( ( value & 0xFF00L ) >> 8 );
        result[2] = (byte)( ( value & 0xFF0000L ) >> 16 );
        result[3] = (byte)( ( value & 0xFF000000L ) >> 24 );
        return result;
    }

	public long getValue() 
    {
		return value;
	}

    public boolean equals(Object o)
    {
        if ( o == null || ! ( o instanceof ZipLong ) ) 
            return false;
        if (value == ( (ZipLong) o ).getValue() ) 
            return true;
        return false;
    }
    
    public int hashCode()
    {
        // Truncating cast; equal values still give equal hashes, as equals requires.
        return (int)value;
    }
}
