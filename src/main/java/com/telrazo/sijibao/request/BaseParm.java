/*
 * Builds signed request parameters. A subclass fills header and a body, then calls createMac.
 * createMac merges both maps, sorts the keys, joins them as k=v& pairs, appends key=secret and
 * stores the uppercase MD5 in header.mac. createTransSeq makes a sequence from a millisecond
 * timestamp plus four random digits.
 */
package com.telrazo.sijibao.request;

import com.mpush.util.TimeStamp;
import com.mpush.util.crypto.MD5Utils;
import com.telrazo.sijibao.bean.Header;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BaseParm {
    public Header header;

    public void createMac(String key, BodyParm bodyParm) {
        // Body values replace header values that share a key; mac is removed so an earlier
        // signature never feeds into the new one.
        Map<String, String> map = header.getparmMap();
        map.putAll(bodyParm.getparmMap());
        map.remove("mac");

        StringBuilder signBuilder = new StringBuilder();

        // Sorting the keys fixes the signed order, e.g. {uid=7, app_code=x} with key K signs
        // "app_code=x&uid=7&key=K".
        List<String> pres = new ArrayList<>(map.keySet());
        Collections.sort(pres);
        for (String fieldP : pres) {
            String value = map.get(fieldP);
            signBuilder.append(fieldP).append("=").append(value);
            signBuilder.append("&");
        }
        String sign = MD5Utils.encrypt(signBuilder.append("key=").append(key).toString()).toUpperCase();
        header.mac = sign;
    }

    public interface BodyParm {
        public HashMap<String, String> getparmMap();
    }

    public Map<String, String> getValueMap(Object obj) {
        HashMap<String, String> map = new HashMap<>();
        Field[] fields = obj.getClass().getDeclaredFields();
        for (int i = 0, len = fields.length; i < len; i++) {
            String varName = fields[i].getName();

            try {
                // 获取原来的访问控制权限
                boolean accessFlag = fields[i].isAccessible();
                // 修改访问控制权限
                fields[i].setAccessible(true);
                // 获取在对象obj中属性fields[i]对应的对象中的变量
                Object o = fields[i].get(obj);
                // Null fields are skipped entirely rather than stored as "null".
                if (o != null) map.put(varName, o.toString());
                // 恢复访问控制权限
                fields[i].setAccessible(accessFlag);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }

        }
        return map;
    }

    public static String createTransSeq() {
        Random random = new Random();
        return TimeStamp.newInstanceHaomiao(System.currentTimeMillis()).toStringByIgnoreSeparator() + generate(4, "0", random.nextInt(10000));
    }

    /**
     * Pads max to length chars after prefix, e.g. generate(4,"0",37) builds format "%s%03d" and
     * gives "0037". A longer max is cut to its first length digits, and in between the prefix is
     * shortened.
     */
    public static String generate(final int length, final String prefix, final long max) {
        if (prefix == null) {
            return null;
        }

        final String begin = String.valueOf(max);
        final int bl = begin.length();
        final int ml = prefix.length();
        if (length < bl) {
            return begin.substring(0, length);
        } else if (length < bl + ml) {
            return prefix.substring(0, length - bl) + begin;
        } else {
            final String format = String.format("%%s%%0%dd", length - ml);
            return String.format(format, prefix, max);
        }
    }
}
