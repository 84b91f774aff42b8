package com.suprema.ufe33;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Stand-in for the Suprema reader SDK's scanner interface (a device): the functions of
 * libUFScanner that SupremaBioMiniApplet calls. The library itself is stubs/src/main/c/ufscanner.c.
 */
public interface UFScannerClass extends Library {

	int UFS_Init();

	int UFS_Uninit();

	int UFS_GetScannerNumber(IntByReference number);

	int UFS_GetScannerHandle(int index, PointerByReference scanner);

	int UFS_SetParameter(Pointer scanner, int parameter, IntByReference value);

	int UFS_ClearCaptureImageBuffer(Pointer scanner);

	int UFS_CaptureSingleImage(Pointer scanner);

	int UFS_Extract(Pointer scanner, byte[] template, IntByReference templateSize, IntByReference templateQuality);

	int UFS_GetErrorString(int error, byte[] message);
}
