/*
 * Stand-in for the fingerprint SDK's native library (libveridisbiometric.so, a device and a
 * licensed SDK) that cyvofen.biometric.Native binds to: one JNI function per native the Java
 * layer calls, returning the error codes of BiometricException.ExceptionCause.
 *
 * The SDK is licensed by a key, and this stand-in refuses every key: capture, extraction,
 * matching, identification and merging answer "feature not licensed". What needs no licence is
 * done for real: the version, ISO/IEC 19794-2 template formats (raw, Base64: and Hex: text),
 * their minutiae as JSON, and BMP/RAW image loading and conversion.
 * The licence server is named by the Java system property cyvofen.license.server (host:port),
 * by default this machine, 127.0.0.1:8496.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define OK 0
#define FAIL -1
#define CAPTURE_NOT_STARTED -3
#define FEATURE_NOT_LICENSED -5
#define SCANNER_NOT_PLUGGED -6
#define INVALID_LICENSE -8
#define NOT_LICENSED -11
#define UNSUPPORTED_TEMPLATE_FORMAT -13
#define INVALID_TEMPLATE -14
#define INSUFFICIENT_MEMORY -17
#define INVALID_FORMAT -18

#define FORMAT_RAW 1
#define FORMAT_BMP 2

#define NATIVE(name) JNICALL Java_cyvofen_biometric_Native_##name

static const char BASE64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

typedef struct { unsigned char *data; int length; } Bytes;

/* ---------- Java helpers ---------- */

static void setString(JNIEnv *env, jobjectArray out, const char *text) {
    (*env)->SetObjectArrayElement(env, out, 0, text ? (*env)->NewStringUTF(env, text) : NULL);
}

static void setBytes(JNIEnv *env, jobjectArray out, const unsigned char *data, int length) {
    jbyteArray array = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) data);
    (*env)->SetObjectArrayElement(env, out, 0, array);
}

static Bytes getBytes(JNIEnv *env, jbyteArray array) {
    Bytes b = {NULL, 0};
    if (array == NULL) return b;
    b.length = (*env)->GetArrayLength(env, array);
    b.data = malloc(b.length + 1);
    (*env)->GetByteArrayRegion(env, array, 0, b.length, (jbyte *) b.data);
    b.data[b.length] = 0;
    return b;
}

/* a Java string in a malloc'ed C copy; NULL gives "" */
static char *getText(JNIEnv *env, jstring s) {
    const char *utf = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
    char *copy = strdup(utf);
    if (s) (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

static void callInt(JNIEnv *env, jobject o, const char *method, int value) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), method, "(I)V");
    (*env)->CallVoidMethod(env, o, m, value);
}

/* ---------- ISO/IEC 19794-2 finger minutiae records, raw or in Base64/Hex text ---------- */

static int be(const unsigned char *p, int n) {
    int v = 0;
    while (n--) v = (v << 8) | *p++;
    return v;
}

static int isIso(Bytes t) {
    return t.length >= 24 && memcmp(t.data, "FMR\0 20\0", 8) == 0 && be(t.data + 8, 4) == t.length;
}

static int base64Value(int c) {
    const char *p = c ? strchr(BASE64, c) : NULL;
    return p ? (int) (p - BASE64) : -1;
}

static Bytes fromBase64(Bytes text) {
    Bytes b = {malloc(text.length * 3 / 4 + 3), 0};
    int bits = 0, value = 0, i;
    for (i = 0; i < text.length && text.data[i] != '='; i++) {
        int v = base64Value(text.data[i]);
        if (v < 0) break;
        value = (value << 6) | v;
        if ((bits += 6) >= 8) b.data[b.length++] = (value >> (bits -= 8)) & 0xFF;
    }
    while (i < text.length && text.data[i] == '=') i++;
    if (i != text.length) b.length = -1;
    return b;
}

static Bytes fromHex(Bytes text) {
    Bytes b = {malloc(text.length / 2 + 1), 0};
    if (text.length % 2) b.length = -1;
    for (int i = 0; b.length >= 0 && i < text.length; i += 2) {
        unsigned int v;
        if (sscanf((const char *) text.data + i, "%2x", &v) != 1 || !strchr("0123456789abcdefABCDEF", text.data[i + 1]))
            b.length = -1;
        else
            b.data[b.length++] = v;
    }
    return b;
}

static Bytes toBase64(Bytes raw) {
    Bytes b = {malloc(raw.length * 4 / 3 + 4), 0};
    for (int i = 0; i < raw.length; i += 3) {
        int v = raw.data[i] << 16 | (i + 1 < raw.length ? raw.data[i + 1] << 8 : 0) | (i + 2 < raw.length ? raw.data[i + 2] : 0);
        for (int k = 0; k < 4; k++)
            b.data[b.length++] = i + k - 1 < raw.length ? BASE64[(v >> (18 - 6 * k)) & 63] : '=';
    }
    return b;
}

static Bytes toHex(Bytes raw) {
    Bytes b = {malloc(raw.length * 2 + 1), raw.length * 2};
    for (int i = 0; i < raw.length; i++) sprintf((char *) b.data + 2 * i, "%02X", raw.data[i]);
    return b;
}

/* the text encoding a format names ("Base64:", "Hex:" or none), and its base format after it */
static const char *encoding(const char *format, const char **base) {
    static const char *prefixes[] = {"Base64:", "Hex:"};
    for (int i = 0; i < 2; i++)
        if (strncmp(format, prefixes[i], strlen(prefixes[i])) == 0) {
            *base = format + strlen(prefixes[i]);
            return prefixes[i];
        }
    *base = format;
    return "";
}

/* the raw record of a template in the given encoding; a length of -1 when it does not decode */
static Bytes decode(Bytes t, const char *encoding) {
    if (strcmp(encoding, "Base64:") == 0) return fromBase64(t);
    if (strcmp(encoding, "Hex:") == 0) return fromHex(t);
    Bytes copy = {malloc(t.length + 1), t.length};
    memcpy(copy.data, t.data, t.length);
    return copy;
}

/* guesses the format of a template: "ISO", "Base64:ISO" or "Hex:ISO" */
static const char *guess(Bytes t) {
    static const char *formats[] = {"ISO", "Base64:ISO", "Hex:ISO"};
    const char *base;
    for (int i = 0; i < 3; i++) {
        Bytes raw = decode(t, encoding(formats[i], &base));
        int iso = isIso(raw);
        free(raw.data);
        if (iso) return formats[i];
    }
    return NULL;
}

/* the raw ISO record of a template in a format ("" to guess it), or an error code */
static int isoRecord(Bytes t, const char *format, Bytes *raw) {
    const char *base;
    if (*format == 0 && (format = guess(t)) == NULL) return UNSUPPORTED_TEMPLATE_FORMAT;
    const char *enc = encoding(format, &base);
    if (strcmp(base, "ISO") != 0) return UNSUPPORTED_TEMPLATE_FORMAT;
    *raw = decode(t, enc);
    if (!isIso(*raw)) {
        free(raw->data);
        return INVALID_TEMPLATE;
    }
    return OK;
}

/* ---------- BMP images, 8-bit grey ---------- */

static int le(const unsigned char *p, int n) {
    int v = 0;
    while (n--) v = (v << 8) | p[n];
    return v;
}

static void putLe(unsigned char *p, int v, int n) {
    for (int i = 0; i < n; i++) p[i] = (v >> (8 * i)) & 0xFF;
}

static int isBmp(Bytes b) {
    return b.length >= 54 && b.data[0] == 'B' && b.data[1] == 'M';
}

/* the grey pixels (top row first) of an 8-bit BMP, or NULL */
static unsigned char *bmpPixels(Bytes b, int width, int height) {
    if (!isBmp(b) || le(b.data + 28, 2) != 8 || le(b.data + 18, 4) != width || abs(le(b.data + 22, 4)) != height)
        return NULL;
    int offset = le(b.data + 10, 4), stride = (width + 3) & ~3, bottomUp = le(b.data + 22, 4) > 0;
    if (offset + (long) stride * height > b.length) return NULL;
    const unsigned char *palette = b.data + 14 + le(b.data + 14, 4);
    unsigned char *pixels = malloc((size_t) width * height);
    for (int y = 0; y < height; y++)
        for (int x = 0; x < width; x++) {
            const unsigned char *c = palette + 4 * b.data[offset + (bottomUp ? height - 1 - y : y) * stride + x];
            pixels[y * width + x] = (c[0] + c[1] + c[2]) / 3;
        }
    return pixels;
}

static Bytes bmp(const unsigned char *pixels, int width, int height, int resolution) {
    int stride = (width + 3) & ~3, offset = 54 + 1024;
    Bytes b = {calloc(1, offset + (size_t) stride * height), offset + stride * height};
    b.data[0] = 'B';
    b.data[1] = 'M';
    putLe(b.data + 2, b.length, 4);
    putLe(b.data + 10, offset, 4);
    putLe(b.data + 14, 40, 4);
    putLe(b.data + 18, width, 4);
    putLe(b.data + 22, height, 4);
    putLe(b.data + 26, 1, 2);
    putLe(b.data + 28, 8, 2);
    putLe(b.data + 34, stride * height, 4);
    /* pixels per meter, from the image's pixels per cm */
    putLe(b.data + 38, resolution * 100, 4);
    putLe(b.data + 42, resolution * 100, 4);
    putLe(b.data + 46, 256, 4);
    for (int i = 0; i < 256; i++) memset(b.data + 54 + 4 * i, i, 3);
    for (int y = 0; y < height; y++) memcpy(b.data + offset + (height - 1 - y) * stride, pixels + y * width, width);
    return b;
}

/* ---------- capture: behind the licence ---------- */

JNIEXPORT jint NATIVE(startCapture)(JNIEnv *env, jclass c, jobject listener) { return FEATURE_NOT_LICENSED; }
JNIEXPORT jint NATIVE(stopCapture)(JNIEnv *env, jclass c, jobject listener) { return CAPTURE_NOT_STARTED; }
JNIEXPORT jint NATIVE(stopAll)(JNIEnv *env, jclass c) { return OK; }
JNIEXPORT jint NATIVE(addSensor)(JNIEnv *env, jclass c, jobject listener, jstring driver) { return FEATURE_NOT_LICENSED; }
JNIEXPORT jint NATIVE(removeSensor)(JNIEnv *env, jclass c, jobject listener, jstring driver) { return CAPTURE_NOT_STARTED; }
JNIEXPORT jint NATIVE(getSensorString)(JNIEnv *env, jclass c, jstring driver, jint id, jobjectArray data) { return SCANNER_NOT_PLUGGED; }

/* ---------- extraction, matching, identification, merging: behind the licence ---------- */

JNIEXPORT jint NATIVE(extract)(JNIEnv *env, jclass c, jobjectArray tpt, jbyteArray image, jint width, jint height,
        jint resolution, jint one, jint modality, jint scannerType, jint format) { return FEATURE_NOT_LICENSED; }
JNIEXPORT jint NATIVE(match)(JNIEnv *env, jclass c, jbyteArray t1, jstring f1, jbyteArray t2, jstring f2) { return FEATURE_NOT_LICENSED; }
JNIEXPORT jint NATIVE(prepareIdentification)(JNIEnv *env, jclass c, jlongArray id, jbyteArray t, jstring f) { return FEATURE_NOT_LICENSED; }
JNIEXPORT jint NATIVE(identify)(JNIEnv *env, jclass c, jlong id, jbyteArray t, jstring f) { return FEATURE_NOT_LICENSED; }
/* no identification or merge context is ever made, so none can be ended */
JNIEXPORT jint NATIVE(terminateIdentification)(JNIEnv *env, jclass c, jlong id) { return FAIL; }
JNIEXPORT jint NATIVE(prepareMerge)(JNIEnv *env, jclass c, jlongArray id, jint modality) { return FEATURE_NOT_LICENSED; }
JNIEXPORT jint NATIVE(terminateMerge)(JNIEnv *env, jclass c, jlong id) { return FAIL; }
JNIEXPORT jint NATIVE(mergeImage)(JNIEnv *env, jclass c, jlong id, jbyteArray image, jint width, jint height,
        jint resolution, jint channels, jint modality, jint scannerType) { return FEATURE_NOT_LICENSED; }
JNIEXPORT jint NATIVE(getMergeResult)(JNIEnv *env, jclass c, jlong id, jobjectArray tpt, jobjectArray format) { return FEATURE_NOT_LICENSED; }

/* ---------- templates ---------- */

JNIEXPORT jint NATIVE(guessTemplateFormat)(JNIEnv *env, jclass c, jbyteArray template, jobjectArray format) {
    Bytes t = getBytes(env, template);
    const char *guessed = guess(t);
    free(t.data);
    if (guessed == NULL) return UNSUPPORTED_TEMPLATE_FORMAT;
    setString(env, format, guessed);
    return OK;
}

JNIEXPORT jint NATIVE(convTemplate)(JNIEnv *env, jclass c, jbyteArray template, jobjectArray formatFrom,
        jobjectArray buffer, jobjectArray formatTo) {
    Bytes t = getBytes(env, template), raw, out;
    char *from = getText(env, (*env)->GetObjectArrayElement(env, formatFrom, 0));
    char *to = getText(env, (*env)->GetObjectArrayElement(env, formatTo, 0));
    const char *base, *enc = encoding(to, &base);
    int ret = *base == 0 || strcmp(base, "ISO") == 0 ? isoRecord(t, from, &raw) : UNSUPPORTED_TEMPLATE_FORMAT;
    if (ret == OK) {
        out = strcmp(enc, "Base64:") == 0 ? toBase64(raw) : strcmp(enc, "Hex:") == 0 ? toHex(raw) : decode(raw, "");
        char canonical[16];
        snprintf(canonical, sizeof canonical, "%sISO", enc);
        setBytes(env, buffer, out.data, out.length);
        setString(env, formatTo, canonical);
        free(out.data);
        free(raw.data);
    }
    free(t.data);
    free(from);
    free(to);
    return ret;
}

JNIEXPORT jint NATIVE(tpt2json)(JNIEnv *env, jclass c, jbyteArray template, jstring format, jobjectArray result) {
    Bytes t = getBytes(env, template), raw;
    char *fmt = getText(env, format);
    int ret = isoRecord(t, fmt, &raw);
    free(t.data);
    free(fmt);
    if (ret != OK) return ret;
    int views = raw.data[22], p = 24;
    char *json = malloc(64 + (size_t) raw.length * 16), *j = json;
    j += sprintf(j, "{\"templates\":[");
    for (int v = 0; v < views && ret == OK; v++) {
        if (p + 4 > raw.length || p + 4 + 6 * raw.data[p + 3] > raw.length) {
            ret = INVALID_TEMPLATE;
            break;
        }
        int count = raw.data[p + 3];
        j += sprintf(j, "%s{\"minutiae\":[", v ? "," : "");
        for (int m = 0; m < count; m++) {
            const unsigned char *d = raw.data + p + 4 + 6 * m;
            j += sprintf(j, "%s{\"x\":%d,\"y\":%d,\"theta\":%d,\"type\":%d}", m ? "," : "",
                    be(d, 2) & 0x3FFF, be(d + 2, 2) & 0x3FFF, (d[4] * 360 + 128) / 256, d[0] >> 6);
        }
        j += sprintf(j, "]}");
        /* the view's minutiae, then its extended data block: a 2-byte length and that many bytes */
        p += 4 + 6 * count;
        if (p + 2 > raw.length || p + 2 + be(raw.data + p, 2) > raw.length) ret = INVALID_TEMPLATE;
        else p += 2 + be(raw.data + p, 2);
    }
    sprintf(j, "]}");
    if (ret == OK) setString(env, result, json);
    free(json);
    free(raw.data);
    return ret;
}

/* ---------- licence: every key is refused ---------- */

JNIEXPORT jint NATIVE(InstallLicense)(JNIEnv *env, jclass c, jstring key, jstring fingerPrint) { return INVALID_LICENSE; }

JNIEXPORT jint NATIVE(installLicenseText)(JNIEnv *env, jclass c, jstring license, jobjectArray key) { return INVALID_LICENSE; }

JNIEXPORT jint NATIVE(makeLicenseRequest)(JNIEnv *env, jclass c, jstring key, jlongArray id, jobjectArray host,
        jintArray port, jobjectArray path, jobjectArray body) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring server = (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "cyvofen.license.server"), (*env)->NewStringUTF(env, "127.0.0.1:8496"));
    char *address = getText(env, server), *colon = strrchr(address, ':');
    jint serverPort = colon ? atoi(colon + 1) : 80;
    if (colon) *colon = 0;
    char *k = getText(env, key), *text = malloc(strlen(k) + 8);
    sprintf(text, "key=%s\n", k);
    jlong request = (jlong) (intptr_t) text;
    (*env)->SetLongArrayRegion(env, id, 0, 1, &request);
    (*env)->SetIntArrayRegion(env, port, 0, 1, &serverPort);
    setString(env, host, address);
    setString(env, path, "/activate");
    setString(env, body, text);
    free(address);
    free(k);
    return OK;
}

JNIEXPORT jint NATIVE(freeLicenseRequest)(JNIEnv *env, jclass c, jlong id) {
    free((void *) (intptr_t) id);
    return OK;
}

JNIEXPORT jint NATIVE(installLicenseResponse)(JNIEnv *env, jclass c, jlong id, jstring response) { return INVALID_LICENSE; }

JNIEXPORT jint NATIVE(getLicenseText)(JNIEnv *env, jclass c, jobjectArray text, jint property) { return NOT_LICENSED; }

/* ---------- version ---------- */

JNIEXPORT jint NATIVE(getVersion)(JNIEnv *env, jclass c, jintArray version) {
    jint v[4] = {1, 0, 0, 1};
    (*env)->SetIntArrayRegion(env, version, 0, 4, v);
    return OK;
}

JNIEXPORT jint NATIVE(getVersionDate)(JNIEnv *env, jclass c, jintArray date) {
    static const char months[] = "JanFebMarAprMayJunJulAugSepOctNovDec";
    char month[4];
    jint d[6];
    sscanf(__DATE__, "%3s %d %d", month, &d[2], &d[0]);
    sscanf(__TIME__, "%d:%d:%d", &d[3], &d[4], &d[5]);
    d[1] = (int) (strstr(months, month) - months) / 3 + 1;
    (*env)->SetIntArrayRegion(env, date, 0, 6, d);
    return OK;
}

JNIEXPORT jint NATIVE(getProductName)(JNIEnv *env, jclass c, jobjectArray name) {
    setString(env, name, "Biometric SDK stand-in");
    return OK;
}

/* ---------- images ---------- */

JNIEXPORT jint NATIVE(loadImageFromFile)(JNIEnv *env, jclass c, jstring fileName, jint resolution,
        jobjectArray buffer, jobject info) {
    char *name = getText(env, fileName);
    FILE *f = fopen(name, "rb");
    free(name);
    if (f == NULL) return FAIL;
    Bytes b = {NULL, 0};
    fseek(f, 0, SEEK_END);
    b.length = ftell(f);
    rewind(f);
    b.data = malloc(b.length + 1);
    b.length = fread(b.data, 1, b.length, f);
    fclose(f);
    if (!isBmp(b)) {
        free(b.data);
        return INVALID_FORMAT;
    }
    int pixelsPerMeter = le(b.data + 38, 4);
    callInt(env, info, "setWidth", le(b.data + 18, 4));
    callInt(env, info, "setHeight", abs(le(b.data + 22, 4)));
    callInt(env, info, "setImageFormat", FORMAT_BMP);
    callInt(env, info, "setResolution", pixelsPerMeter > 0 ? (pixelsPerMeter + 50) / 100 : resolution);
    callInt(env, info, "setChannels", 1);
    callInt(env, info, "setBufferSize", b.length);
    setBytes(env, buffer, b.data, b.length);
    jmethodID setBuffer = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, info), "setBuffer", "([B)V");
    (*env)->CallVoidMethod(env, info, setBuffer, (*env)->GetObjectArrayElement(env, buffer, 0));
    free(b.data);
    return OK;
}

JNIEXPORT jint NATIVE(convertImage)(JNIEnv *env, jclass c, jint width, jint height, jint modality, jbyteArray pixels,
        jint bufferSize, jint channels, jint compressionRate, jint fingerQuality, jint format, jint resolution,
        jint scannerType, jobject info, jobjectArray buffer, jint newFormat) {
    if (newFormat != FORMAT_RAW && newFormat != FORMAT_BMP) return INVALID_FORMAT;
    /* the image's loaded bytes, in its format, or else its raster pixels */
    jmethodID getImageBuffer = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, info), "getImageBuffer", "()[B");
    Bytes loaded = getBytes(env, (*env)->CallObjectMethod(env, info, getImageBuffer)), raster = getBytes(env, pixels);
    unsigned char *grey = NULL;
    if (loaded.data == NULL || format == FORMAT_RAW) {
        Bytes source = loaded.data ? loaded : raster;
        if (channels == 1 && source.length >= width * height) {
            grey = malloc((size_t) width * height + 1);
            memcpy(grey, source.data, (size_t) width * height);
        }
    } else if (format == FORMAT_BMP) {
        grey = bmpPixels(loaded, width, height);
    }
    free(loaded.data);
    free(raster.data);
    if (grey == NULL) return INVALID_FORMAT;
    Bytes out = {grey, width * height};
    if (newFormat == FORMAT_BMP) {
        out = bmp(grey, width, height, resolution);
        free(grey);
    }
    if (out.data == NULL) return INSUFFICIENT_MEMORY;
    setBytes(env, buffer, out.data, out.length);
    free(out.data);
    return OK;
}
