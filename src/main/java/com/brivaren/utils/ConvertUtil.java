/*
 * Converts Java values to and from little-endian byte arrays. Each single-value helper wraps or
 * allocates a ByteBuffer ordered LITTLE_ENDIAN. The struct pair uses reflection to walk each
 * object's instance fields sorted by name suffix. setDecompByte reads them from one buffer shared
 * across all the objects. getArrayByte first measures the total size, then writes every field into
 * one buffer of exactly that length.
 */
package com.brivaren.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Byte conversions for the radio protocol, which is little-endian throughout.
 * <p>
 * The structs in protocol.packet.obj name their fields with a letter suffix (uiTime_a, cSosFlag_b, ...)
 * that gives their order on the wire: {@link #setDecompByte} and {@link #getArrayByte} read and write
 * the fields in that order, byte 1, short 2, int and float 4, long and double 8 bytes, and a byte
 * array as many bytes as the array holds.
 */
public class ConvertUtil {

    public static String bytes2Hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xFF turns the signed byte into 0..255, so -1 prints as FF. Each byte gets a
            // trailing space that trim() drops at the end; for example, {1, -1} gives "01 FF".
            sb.append(String.format("%02X ", b & 0xFF));
        }
        return sb.toString().trim();
    }

    /**
     * Copies at most len bytes from offset into a zeroed array of exactly len. A shorter input
     * therefore reads as if padded with zero high bytes: {0x34, 0x12} read as 4 bytes gives
     * 0x1234. An offset past the end makes the copy length negative, and arraycopy throws.
     */
    private static ByteBuffer le(byte[] bytes, int offset, int len) {
        byte[] tmp = new byte[len];
        System.arraycopy(bytes, offset, tmp, 0, Math.min(len, bytes.length - offset));
        return ByteBuffer.wrap(tmp).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer alloc(int len) {
        return ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static byte[] intToByte(int value) {
        return alloc(4).putInt(value).array();
    }

    /**
     * A 2- or 4-byte little-endian integer; a 2-byte one is read unsigned.
     */
    public static int bytesToInt(byte[] bytes) {
        if (bytes.length <= 2) {
            // & 0xFFFF keeps the value unsigned, so {0xFF, 0xFF} gives 65535 rather than -1. An
            // empty or 1-byte array is zero-padded: {5} gives 5.
            return le(bytes, 0, 2).getShort() & 0xFFFF;
        }
        // Arrays longer than 4 bytes contribute only their first four bytes.
        return le(bytes, 0, 4).getInt();
    }

    public static byte[] shortToByte(short value) {
        return alloc(2).putShort(value).array();
    }

    public static short byteToShort(byte[] bytes) {
        // Unlike bytesToInt, the result is signed: {0xFF, 0xFF} gives -1.
        return le(bytes, 0, 2).getShort();
    }

    public static long byteToLong(byte[] bytes) {
        return le(bytes, 0, 8).getLong();
    }

    public static byte[] double2Byte(double value) {
        return alloc(8).putDouble(value).array();
    }

    public static double byte2Double(byte[] bytes) {
        return le(bytes, 0, 8).getDouble();
    }

    /**
     * Reads the four bytes starting at offset. Fewer remaining bytes are zero-padded by le.
     */
    public static float byte2float(byte[] bytes, int offset) {
        return le(bytes, offset, 4).getFloat();
    }

    /**
     * A UTF-16LE text in a fixed buffer, up to its first NUL character.
     */
    public static String unicodeByteToStr(byte[] bytes) {
        // Decodes the whole buffer first, then cuts at the first U+0000. With no NUL, the full
        // decoded text is returned.
        String s = new String(bytes, StandardCharsets.UTF_16LE);
        int end = s.indexOf('\0');
        return end < 0 ? s : s.substring(0, end);
    }

    private static List<Field> wireFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            // Static fields and synthetic ones, such as an inner class's hidden reference to its
            // outer instance, are left out, so only instance data is read or written.
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                // Lets the private fields of the struct classes be read and set.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        // Plain string comparison of the suffixes, so "a" < "b" < ... < "z", and a two-letter "aa"
        // sorts between "a" and "b". Collections.sort is stable, so equal suffixes keep
        // getDeclaredFields order.
        Collections.sort(fields, (a, b) -> suffix(a).compareTo(suffix(b)));
        return fields;
    }

    private static String suffix(Field field) {
        String name = field.getName();
        // A name without '_' gives lastIndexOf -1, so the whole name becomes its suffix.
        return name.substring(name.lastIndexOf('_') + 1);
    }

    /**
     * Fills the fields of each object in turn from data; fields past the end of data keep their values.
     */
    public static void setDecompByte(byte[] data, Object[] objs) {
        // One buffer spans all the objects, so each object starts reading where the previous
        // object's fields ended.
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        try {
            for (Object obj : objs) {
                for (Field f : wireFields(obj.getClass())) {
                    Class<?> t = f.getType();
                    if (t == byte[].class) {
                        // The array is filled in place to its existing length, so the object must
                        // already hold an array of the wire size. A null array throws
                        // NullPointerException.
                        byte[] arr = (byte[]) f.get(obj);
                        if (buf.remaining() < arr.length) {
                            // Stops at the first field that doesn't fit completely. That field and
                            // every later one, in this object and the following objects, stay as
                            // they were, and nothing is reported.
                            return;
                        }
                        buf.get(arr);
                    } else {
                        if (buf.remaining() < size(t)) {
                            return;
                        }
                        if (t == byte.class) {
                            f.setByte(obj, buf.get());
                        } else if (t == short.class) {
                            f.setShort(obj, buf.getShort());
                        } else if (t == int.class) {
                            f.setInt(obj, buf.getInt());
                        } else if (t == float.class) {
                            f.setFloat(obj, buf.getFloat());
                        } else if (t == long.class) {
                            f.setLong(obj, buf.getLong());
                        } else if (t == double.class) {
                            f.setDouble(obj, buf.getDouble());
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The wire bytes of the objects, the reverse of {@link #setDecompByte}.
     */
    public static byte[] getArrayByte(Object[] objs) {
        try {
            // The first pass only sums sizes, so the buffer can be allocated once. The second pass
            // writes the fields in the same sorted order.
            int len = 0;
            for (Object obj : objs) {
                for (Field f : wireFields(obj.getClass())) {
                    len += f.getType() == byte[].class ? ((byte[]) f.get(obj)).length : size(f.getType());
                }
            }
            ByteBuffer buf = alloc(len);
            for (Object obj : objs) {
                for (Field f : wireFields(obj.getClass())) {
                    Class<?> t = f.getType();
                    if (t == byte[].class) {
                        buf.put((byte[]) f.get(obj));
                    } else if (t == byte.class) {
                        buf.put(f.getByte(obj));
                    } else if (t == short.class) {
                        buf.putShort(f.getShort(obj));
                    } else if (t == int.class) {
                        buf.putInt(f.getInt(obj));
                    } else if (t == float.class) {
                        buf.putFloat(f.getFloat(obj));
                    } else if (t == long.class) {
                        buf.putLong(f.getLong(obj));
                    } else if (t == double.class) {
                        buf.putDouble(f.getDouble(obj));
                    }
                }
            }
            return buf.array();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Any type not listed, including int and float, counts as 4 bytes.
     */
    private static int size(Class<?> t) {
        if (t == byte.class) {
            return 1;
        } else if (t == short.class) {
            return 2;
        } else if (t == long.class || t == double.class) {
            return 8;
        }
        return 4;
    }
}
