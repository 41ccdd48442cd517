package com.lanmetro.qdk.qtsudp.protocol;

/**
 * Packet format of the NAS search on the local network.
 * <pre>
 * header (12 bytes): signature "NASD" | command id (2 bytes, big-endian) | sender MAC (6 bytes)
 * then tags to the end: tag (2 bytes) | length (2 bytes) | data (length bytes)
 * </pre>
 * A search request is a bare header with command {@link #CMD_SEARCH_REQUEST}; a NAS answers with
 * {@link #CMD_SEARCH_ANSWER}. Text tags carry a trailing NUL, numbers are big-endian (1, 2 or 4 bytes).
 */
public class QtsUdpProtocols
{
    public static final byte[] SIGNATURE = {'N', 'A', 'S', 'D'};
    public static final int HEADER_SIZE = 12;
    public static final int CMD_SEARCH_REQUEST = 0;
    public static final int CMD_SEARCH_ANSWER = 1;
    /** Firmware version: 3 bytes, major, minor, patch. */
    public static final int TAG_VERSION = 2;
    /** Every MAC address of the NAS, 6 bytes each. */
    public static final int TAG_MAC_LIST = 3;

    public static byte[] buildSearchRequest()
    {
        byte[] packet = new byte[HEADER_SIZE];
        System.arraycopy(SIGNATURE, 0, packet, 0, SIGNATURE.length);
        packet[5] = CMD_SEARCH_REQUEST;
        return packet;
    }

    /** Command id of the header, -1 when the packet is not a search packet. */
    public static int getCmdHeaderCommandId(byte[] packet)
    {
        if(packet == null || packet.length < HEADER_SIZE)
            return -1;
        for(int i = 0; i < SIGNATURE.length; i++)
            if(packet[i] != SIGNATURE[i])
                return -1;
        return ((packet[4] & 0xff) << 8) | (packet[5] & 0xff);
    }

    /** Sender MAC of the header as "AA-BB-CC-DD-EE-FF". */
    public static String getCmdHeaderMacAddress(byte[] packet)
    {
        StringBuilder sb = new StringBuilder();
        for(int i = 6; i < HEADER_SIZE; i++)
            sb.append(i > 6 ? "-" : "").append(String.format("%02X", packet[i] & 0xff));
        return sb.toString();
    }

    /** Offset of the tag's data in the packet, or -1; its length is in the two bytes before it. */
    private static int findTag(byte[] packet, int packetLen, int tag)
    {
        int pos = HEADER_SIZE;
        while(pos + 4 <= packetLen)
        {
            int t = ((packet[pos] & 0xff) << 8) | (packet[pos+1] & 0xff);
            int len = ((packet[pos+2] & 0xff) << 8) | (packet[pos+3] & 0xff);
            if(pos + 4 + len > packetLen)
                return -1;
            if(t == tag)
                return pos + 4;
            pos += 4 + len;
        }
        return -1;
    }

    private static int tagLength(byte[] packet, int dataPos)
    {
        return ((packet[dataPos-2] & 0xff) << 8) | (packet[dataPos-1] & 0xff);
    }

    /**
     * Copies the tag's data into buf (cut at bufLen) and returns the number of bytes copied, 0 when
     * the tag is absent.
     */
    public static int getTagData(byte[] packet, int packetLen, int tag, byte[] buf, int bufLen)
    {
        int pos = findTag(packet, packetLen, tag);
        if(pos < 0)
            return 0;
        int len = Math.min(tagLength(packet, pos), bufLen);
        System.arraycopy(packet, pos, buf, 0, len);
        return len;
    }

    /** The tag's data as an unsigned big-endian number, 0 when the tag is absent. */
    public static int getTagDataInt(byte[] packet, int packetLen, int tag)
    {
        int pos = findTag(packet, packetLen, tag);
        if(pos < 0)
            return 0;
        int value = 0;
        for(int i = 0, len = Math.min(tagLength(packet, pos), 4); i < len; i++)
            value = (value << 8) | (packet[pos+i] & 0xff);
        return value;
    }

    /** Firmware version as "major.minor.patch", "" when absent. */
    public static String getVersionNumber(byte[] packet, int packetLen)
    {
        int pos = findTag(packet, packetLen, TAG_VERSION);
        if(pos < 0 || tagLength(packet, pos) < 3)
            return "";
        return (packet[pos] & 0xff) + "." + (packet[pos+1] & 0xff) + "." + (packet[pos+2] & 0xff);
    }

    /** Every MAC address the NAS lists, 6 bytes each, or null. */
    public static byte[] getMacAddressListInBytes(byte[] packet)
    {
        int pos = findTag(packet, packet.length, TAG_MAC_LIST);
        if(pos < 0)
            return null;
        byte[] list = new byte[tagLength(packet, pos)];
        System.arraycopy(packet, pos, list, 0, list.length);
        return list;
    }
}
