/*
 * Converts between byte arrays and short arrays, two bytes per short, high byte first
 * (big-endian).
 */
package com.dz.module_work_order.utils;

public class NumUtils {

    /**
     * 字节数组转短整型数组
     *
     * @param b 字节数组
     * @return 短整型数组
     */
    public static short[] toShortArray(byte[] b) {
        short[] s = new short[b.length / 2];
        for (int i = 0; i < s.length; i++) {
            // The low byte is masked with 0xff to stop sign extension, so bytes 0x12, 0x34 give
            // 0x1234; an odd trailing byte is ignored.
            s[i] = (short) ((b[2 * i] << 8) | (b[2 * i + 1] & 0xff));
        }
        return s;
    }

    /**
     * short数组转换成byte数组
     *
     * @param data short数组
     * @return byte[]
     */
    public static byte[] toByteArray(short[] data) {
        int len = data.length;
        byte[] dest = new byte[len << 1];
        for (int i = 0, j = 0; i < len; i++) {
            dest[j++] = (byte) (data[i] >> 8);
            dest[j++] = (byte) (data[i] >> 0);
        }

        return dest;
    }
}
