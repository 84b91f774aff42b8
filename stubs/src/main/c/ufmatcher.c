/*
 * Stand-in for the Suprema reader SDK's matcher library (libUFMatcher.so, a device).
 * Two templates made by the scanner stand-in (ufscanner.c) match when their correlation reaches
 * the threshold of the security level set.
 */
#include <math.h>
#include <stdlib.h>

#define UFM_OK 0
#define UFM_ERR_INVALID_PARAMETER -103
#define UFM_ERR_INVALID_TEMPLATE -201
#define UFM_ERR_INVALID_HANDLE -202

#define PARAM_FAST_MODE 301
#define PARAM_SECURITY_LEVEL 302

typedef struct {
    int fastMode, securityLevel;
} Matcher;

int UFM_Create(void **handle) {
    Matcher *m = malloc(sizeof(Matcher));
    m->fastMode = 0;
    m->securityLevel = 4;
    *handle = m;
    return UFM_OK;
}

int UFM_Delete(void *handle) {
    if (handle == NULL) return UFM_ERR_INVALID_HANDLE;
    free(handle);
    return UFM_OK;
}

int UFM_SetParameter(void *handle, int parameter, int *value) {
    Matcher *m = handle;
    if (m == NULL) return UFM_ERR_INVALID_HANDLE;
    switch (parameter) {
    case PARAM_FAST_MODE: m->fastMode = *value; return UFM_OK;
    case PARAM_SECURITY_LEVEL:
        if (*value < 1 || *value > 7) return UFM_ERR_INVALID_PARAMETER;
        m->securityLevel = *value;
        return UFM_OK;
    }
    return UFM_ERR_INVALID_PARAMETER;
}

int UFM_Verify(void *handle, const unsigned char *t1, int size1, const unsigned char *t2, int size2, int *succeed) {
    Matcher *m = handle;
    if (m == NULL) return UFM_ERR_INVALID_HANDLE;
    if (size1 <= 0 || size1 != size2) return UFM_ERR_INVALID_TEMPLATE;
    double ab = 0, aa = 0, bb = 0;
    for (int i = 0; i < size1; i++) {
        double a = t1[i] - 128.0, b = t2[i] - 128.0;
        ab += a * b;
        aa += a * a;
        bb += b * b;
    }
    double correlation = aa > 0 && bb > 0 ? ab / sqrt(aa * bb) : 0;
    /* security level 1 to 7: from 0.475 to 0.925 */
    *succeed = correlation >= 0.4 + 0.075 * m->securityLevel;
    return UFM_OK;
}
