package de.bramezo.util;

import java.util.Objects;

public class Utilities
{
	/**
	 * Compares dot-separated versions part by part, numbers numerically, a missing part as 0.
	 * 
	 * @return a positive value when a is the newer version, a negative one when b is, else 0
	 */
	public static int compareVersions(String a, String b)
	{
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for(int i = 0; i < Math.max(pa.length, pb.length); i++)
		{
			String sa = i < pa.length ? pa[i] : "0";
			String sb = i < pb.length ? pb[i] : "0";
			int c;
			if(sa.matches("\\d+") && sb.matches("\\d+"))
				c = new java.math.BigInteger(sa).compareTo(new java.math.BigInteger(sb));
			else
				c = sa.compareTo(sb);
			if(c != 0)
				return c;
		}
		return 0;
	}

	/**
	 * @return the index of the first element equal to o, or -1
	 */
	public static int indexOf(Object[] array, Object o)
	{
		for(int i = 0; i < array.length; i++)
		{
			if(Objects.equals(array[i], o))
				return i;
		}
		return -1;
	}
}
