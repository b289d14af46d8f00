package com.draderio.payment_gateway;

import java.util.Random;

public class Utils
{
    /**
     * A random whole number from min to max, both included.
     */
    public static Integer randomInt(int min, int max)
    {
        return new Random().nextInt(max - min + 1) + min;
    }

    /**
     * "" for null, otherwise the string itself.
     */
    public static String nonNull(String value)
    {
        return value == null ? "" : value;
    }
}
