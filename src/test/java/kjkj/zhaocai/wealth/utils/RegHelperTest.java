package kjkj.zhaocai.wealth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegHelperTest {

	@Test
	public void mobileNumbers() {
		assertTrue(RegHelper.isMobileNO("13812345678"));
		assertTrue(RegHelper.isMobileNO("19912345678"));
		// second digit 0-2, wrong length, non-digits, null
		assertFalse(RegHelper.isMobileNO("12812345678"));
		assertFalse(RegHelper.isMobileNO("1381234567"));
		assertFalse(RegHelper.isMobileNO("138123456789"));
		assertFalse(RegHelper.isMobileNO("1381234567a"));
		assertFalse(RegHelper.isMobileNO("23812345678"));
		assertFalse(RegHelper.isMobileNO(null));
	}

	@Test
	public void idCards() {
		assertEquals("", RegHelper.IDCardValidate("11010519491231002X"));
		assertEquals("", RegHelper.IDCardValidate("11010519491231002x"));
		// 2000-02-29 exists
		assertEquals("", RegHelper.IDCardValidate("510106200002294568"));

		// wrong check digit
		assertNotEquals("", RegHelper.IDCardValidate("110105194912310021"));
		// right check digit, but 2001-02-29, area 99, a birth year in the future
		assertNotEquals("", RegHelper.IDCardValidate("510106200102294565"));
		assertNotEquals("", RegHelper.IDCardValidate("990105194912310023"));
		assertNotEquals("", RegHelper.IDCardValidate("110105300012310020"));
		// 15 or 17 characters, a letter in the first 17, null
		assertNotEquals("", RegHelper.IDCardValidate("110105491231002"));
		assertNotEquals("", RegHelper.IDCardValidate("11010519491231002"));
		assertNotEquals("", RegHelper.IDCardValidate("1101051949123100AX"));
		assertNotEquals("", RegHelper.IDCardValidate(null));
	}

	@Test
	public void chineseNames() {
		assertTrue(RegHelper.checkNameChese("张三"));
		assertTrue(RegHelper.checkNameChese("阿沛·阿旺晋美"));
		assertFalse(RegHelper.checkNameChese("zhang"));
		assertFalse(RegHelper.checkNameChese("张3"));
		assertFalse(RegHelper.checkNameChese("张 三"));
		assertFalse(RegHelper.checkNameChese("·张三"));
		assertFalse(RegHelper.checkNameChese(""));

		// the filter the name fields run on each change drops digits, spaces and symbols
		assertEquals("张三", RegHelper.StringFilter("张 3三!"));
		assertEquals("阿沛·阿旺", RegHelper.StringFilter("阿沛·阿旺"));
	}
}
