/*
 * Stand-in for the Suprema reader SDK's scanner library (libUFScanner.so, a device).
 * The finger on the simulated reader is the binary PGM (P5) file named by the environment
 * variable FINGER_IMAGE: unset, no reader is plugged in; set but missing, a reader with no
 * finger on it, so a capture times out. Templates are computed from the image's pixels.
 */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define UFS_OK 0
#define UFS_ERR_NOT_INITIALIZED -101
#define UFS_ERR_NO_SCANNER -102
#define UFS_ERR_INVALID_PARAMETER -103
#define UFS_ERR_CAPTURE_TIMEOUT -104
#define UFS_ERR_NO_IMAGE -105
#define UFS_ERR_BAD_IMAGE -106
/* the matcher's codes (ufmatcher.c), worded here too: the applet asks this library for every message */
#define UFM_ERR_INVALID_TEMPLATE -201
#define UFM_ERR_INVALID_HANDLE -202

#define PARAM_TIMEOUT 201
#define PARAM_SENSITIVITY 203
#define PARAM_TEMPLATE_SIZE 302

/* the template: the image divided in GRID x GRID cells, one byte of normalized brightness each */
#define GRID 16

typedef struct {
    int timeout, sensitivity, templateSize;
    unsigned char *pixels;
    int width, height;
} Scanner;

static int initialized = 0;
static Scanner scanner = {5000, 4, 1024, NULL, 0, 0};

static const struct { int code; const char *text; } messages[] = {
    {UFS_OK, "Sem erro."},
    {UFS_ERR_NOT_INITIALIZED, "Módulo do leitor não inicializado."},
    {UFS_ERR_NO_SCANNER, "Leitor não encontrado."},
    {UFS_ERR_INVALID_PARAMETER, "Parâmetro inválido."},
    {UFS_ERR_CAPTURE_TIMEOUT, "Tempo de captura esgotado."},
    {UFS_ERR_NO_IMAGE, "Nenhuma imagem capturada."},
    {UFS_ERR_BAD_IMAGE, "Imagem da digital ilegível."},
    {UFM_ERR_INVALID_TEMPLATE, "Template inválido."},
    {UFM_ERR_INVALID_HANDLE, "Comparador inválido."},
};

static int scannerCount(void) { return getenv("FINGER_IMAGE") != NULL; }

int UFS_Init(void) { initialized = 1; return UFS_OK; }

int UFS_Uninit(void) {
    if (!initialized) return UFS_ERR_NOT_INITIALIZED;
    free(scanner.pixels);
    scanner.pixels = NULL;
    initialized = 0;
    return UFS_OK;
}

int UFS_GetScannerNumber(int *number) {
    if (!initialized) return UFS_ERR_NOT_INITIALIZED;
    *number = scannerCount();
    return UFS_OK;
}

int UFS_GetScannerHandle(int index, void **handle) {
    if (!initialized) return UFS_ERR_NOT_INITIALIZED;
    if (index < 0 || index >= scannerCount()) return UFS_ERR_NO_SCANNER;
    *handle = &scanner;
    return UFS_OK;
}

int UFS_SetParameter(void *handle, int parameter, int *value) {
    if (handle != &scanner) return UFS_ERR_NO_SCANNER;
    switch (parameter) {
    case PARAM_TIMEOUT: scanner.timeout = *value; return UFS_OK;
    case PARAM_SENSITIVITY: scanner.sensitivity = *value; return UFS_OK;
    case PARAM_TEMPLATE_SIZE: scanner.templateSize = *value; return UFS_OK;
    }
    return UFS_ERR_INVALID_PARAMETER;
}

int UFS_ClearCaptureImageBuffer(void *handle) {
    if (handle != &scanner) return UFS_ERR_NO_SCANNER;
    free(scanner.pixels);
    scanner.pixels = NULL;
    return UFS_OK;
}

/* skips white space and comments of a PGM header, then reads one number */
static int pgmNumber(FILE *f) {
    int c, n;
    while ((c = fgetc(f)) != EOF) {
        if (c == '#') while ((c = fgetc(f)) != EOF && c != '\n');
        else if (c != ' ' && c != '\t' && c != '\r' && c != '\n') break;
    }
    if (c == EOF) return -1;
    ungetc(c, f);
    return fscanf(f, "%d", &n) == 1 ? n : -1;
}

int UFS_CaptureSingleImage(void *handle) {
    if (handle != &scanner) return UFS_ERR_NO_SCANNER;
    if (!scannerCount()) return UFS_ERR_NO_SCANNER;
    FILE *f = fopen(getenv("FINGER_IMAGE"), "rb");
    if (f == NULL) return UFS_ERR_CAPTURE_TIMEOUT;
    int w = -1, h = -1, max = -1, ok = 0;
    if (fgetc(f) == 'P' && fgetc(f) == '5') {
        w = pgmNumber(f);
        h = pgmNumber(f);
        max = pgmNumber(f);
        fgetc(f);
    }
    if (w >= GRID && h >= GRID && max > 0 && max < 256) {
        free(scanner.pixels);
        scanner.pixels = malloc((size_t) w * h);
        ok = fread(scanner.pixels, 1, (size_t) w * h, f) == (size_t) w * h;
        scanner.width = w;
        scanner.height = h;
    }
    fclose(f);
    if (!ok) {
        UFS_ClearCaptureImageBuffer(handle);
        return UFS_ERR_BAD_IMAGE;
    }
    return UFS_OK;
}

int UFS_Extract(void *handle, unsigned char *template, int *templateSize, int *templateQuality) {
    if (handle != &scanner) return UFS_ERR_NO_SCANNER;
    if (scanner.pixels == NULL) return UFS_ERR_NO_IMAGE;
    int w = scanner.width, h = scanner.height;
    double cells[GRID * GRID], sum = 0, sum2 = 0, mean, dev, pixelSum = 0, pixelSum2 = 0;
    for (int i = 0; i < GRID * GRID; i++) {
        int gx = i % GRID, gy = i / GRID;
        double cell = 0;
        int n = 0;
        for (int y = gy * h / GRID; y < (gy + 1) * h / GRID; y++)
            for (int x = gx * w / GRID; x < (gx + 1) * w / GRID; x++, n++)
                cell += scanner.pixels[y * w + x];
        cells[i] = cell / n;
        sum += cells[i];
        sum2 += cells[i] * cells[i];
    }
    for (long i = 0; i < (long) w * h; i++) {
        pixelSum += scanner.pixels[i];
        pixelSum2 += (double) scanner.pixels[i] * scanner.pixels[i];
    }
    mean = sum / (GRID * GRID);
    dev = sqrt(fmax(sum2 / (GRID * GRID) - mean * mean, 0));
    int size = GRID * GRID < scanner.templateSize ? GRID * GRID : scanner.templateSize;
    for (int i = 0; i < size; i++) {
        double v = dev > 0 ? 128 + 40 * (cells[i] - mean) / dev : 128;
        template[i] = (unsigned char) fmin(fmax(v, 0), 255);
    }
    /* quality: the contrast (standard deviation) of the whole image, 50 and more giving 100 */
    double pixelMean = pixelSum / ((double) w * h);
    double contrast = sqrt(fmax(pixelSum2 / ((double) w * h) - pixelMean * pixelMean, 0));
    *templateSize = size;
    *templateQuality = (int) fmin(100, contrast * 2);
    return UFS_OK;
}

int UFS_GetErrorString(int error, char *message) {
    for (size_t i = 0; i < sizeof messages / sizeof messages[0]; i++)
        if (messages[i].code == error) {
            strcpy(message, messages[i].text);
            return UFS_OK;
        }
    return UFS_ERR_INVALID_PARAMETER;
}
