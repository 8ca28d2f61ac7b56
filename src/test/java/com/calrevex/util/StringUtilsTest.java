package com.calrevex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void md5IsLowerCaseHex() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringUtils.md5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.md5("abc"));
	}
}
