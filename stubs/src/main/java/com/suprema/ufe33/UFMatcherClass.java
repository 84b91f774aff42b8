package com.suprema.ufe33;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Stand-in for the Suprema reader SDK's matcher interface (a device): the functions of
 * libUFMatcher that SupremaBioMiniApplet calls. The library itself is stubs/src/main/c/ufmatcher.c.
 */
public interface UFMatcherClass extends Library {

	int UFM_Create(PointerByReference matcher);

	int UFM_Delete(Pointer matcher);

	int UFM_SetParameter(Pointer matcher, int parameter, IntByReference value);

	int UFM_Verify(Pointer matcher, byte[] template1, int template1Size, byte[] template2, int template2Size,
			IntByReference verifySucceed);
}
