/*
 * Builds and splits messages made of a tag, the separator and text, optionally preceded by text
 * and the open marker.
 */
package com.torravio.f24.euro.TorravioLibs.app.events;

public final class MessageTags
{

    static public String openMarker = "@@@";
    static public String separator = "###";
    static public String placeholder = "***";


    /**
     * Example: join("A", "b") gives "A###b".
     */
    public static String join(String tag, String message)
    {
        return tag + separator + message;
    }


    public static String afterSeparator(String msg)
    {
        int sep = msg.indexOf(separator);
        // Skips three characters, the length of separator; with no separator the whole message is
        // returned.
        if (sep>=0) return msg.substring(sep+3);
        else return msg;
    }

    public static String beforeMarker(String msg)
    {
        int sep = msg.indexOf(openMarker);
        if (sep>=0) return msg.substring(0, sep);
        else {
            sep = msg.indexOf(separator);
            if (sep>=0) return msg.substring(0, sep);
        }
        return msg;
    }

    public static String extractTag(String msg)
    {
        int st = msg.indexOf(openMarker);
        if (st>=0)
        {
            st+=3;
            int end = msg.indexOf(separator);
            if (end>=0) return msg.substring(st, end);
            else return msg.substring(st);
        }
        return null;
    }
}
