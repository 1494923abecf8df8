/*
 * Stand-in for the native Windows print host: not the real host, and no Windows code.
 * It gives every native method of com.fensalor.print.win32 a plain working body:
 *  - a text device: one line per drawing call on standard output, with the device state in force;
 *  - the host's dialogs (confirm, message box, printer setup, property sheet, preview menu) on
 *    standard input and output, its log on standard error;
 *  - the profile store in a text file (setting WIN32HOST_PROFILE, default ./win32host.profile);
 *  - the download cache in a folder (setting WIN32HOST_CACHE, default ./cache);
 *  - pictures, sized from their GIF, JPEG or BMP header.
 * loadClass hands on to win32host.Win32Host, the host program, and its DynamicClassLoader.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include "com_fensalor_print_win32_Win32Environment.h"
#include "com_fensalor_print_win32_Win32Picture.h"
#include "com_fensalor_print_win32_Win32PrintAPIPeer.h"

#define ENV(name) Java_com_fensalor_print_win32_Win32Environment_##name
#define PEER(name) Java_com_fensalor_print_win32_Win32PrintAPIPeer_##name
#define PIC(name) Java_com_fensalor_print_win32_Win32Picture_##name

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    setvbuf(stdout, NULL, _IOLBF, 0);
    return JNI_VERSION_1_6;
}

/* ---- helpers ---- */

static char *jstr(JNIEnv *e, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
    char *r = strdup(c);
    (*e)->ReleaseStringUTFChars(e, s, c);
    return r;
}

static jfieldID fid(JNIEnv *e, jobject o, const char *name, const char *sig) {
    return (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), name, sig);
}

static jobject call(JNIEnv *e, jobject o, const char *name, const char *sig) {
    return (*e)->CallObjectMethod(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), name, sig));
}

static int readline(char *buf, int n) {
    if (fgets(buf, n, stdin) == NULL) {
        buf[0] = 0;
        return 0;
    }
    buf[strcspn(buf, "\r\n")] = 0;
    return (int) strlen(buf);
}

static const char *setting(const char *name, const char *dft) {
    const char *v = getenv(name);
    return (v != NULL && *v) ? v : dft;
}

static unsigned char *slurp(const char *path, long *n) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    long cap = 4096, len = 0;
    unsigned char *b = malloc(cap);
    size_t r;
    while ((r = fread(b + len, 1, cap - len, f)) > 0) {
        len += r;
        if (len == cap) b = realloc(b, cap *= 2);
    }
    fclose(f);
    *n = len;
    return b;
}

static int spill(const char *path, const unsigned char *b, long n) {
    FILE *f = fopen(path, "wb");
    if (f == NULL) return 0;
    int ok = fwrite(b, 1, n, f) == (size_t) n;
    return fclose(f) == 0 && ok;
}

/* ---- device contexts ---- */

typedef struct {
    int color, bk, width, style, align, rop2;
    char font[128];
    int fstyle;
    float fsize;
    int clip, cx, cy, cw, ch;
} DC;

#define MAXDC 16
#define MAXSAVE 256
static DC dcs[MAXDC], saves[MAXSAVE];
static int dcused[MAXDC], saveused[MAXSAVE];
static int handles = 0x100;
static int paperw = 21000, paperh = 29700;      /* HIMETRIC; A4 until printer setup */

static DC *dc(int hdc) {
    static DC none;
    return (hdc > 0 && hdc <= MAXDC && dcused[hdc - 1]) ? &dcs[hdc - 1] : &none;
}

static int newdc(void) {
    for (int i = 0; i < MAXDC; i++) {
        if (!dcused[i]) {
            DC d = {0, 0xFFFFFF, 0, 0, 0, 13, "System", 0, 10.0f, 0, 0, 0, 0, 0};
            dcs[i] = d;
            dcused[i] = 1;
            return i + 1;
        }
    }
    return 0;
}

static void emit(int hdc, const char *callname, const char *fmt, ...) {
    DC *d = dc(hdc);
    va_list ap;
    printf("  %s ", callname);
    va_start(ap, fmt);
    vprintf(fmt, ap);
    va_end(ap);
    printf(" | color=#%06x bk=#%06x width=%d style=%d align=%d font=%s,%d,%g",
           d->color, d->bk, d->width, d->style, d->align, d->font, d->fstyle, d->fsize);
    if (d->clip) printf(" clip=%d,%d,%d,%d", d->cx, d->cy, d->cw, d->ch);
    printf("\n");
}

#define RECT_CALL(name) \
JNIEXPORT void JNICALL PEER(name)(JNIEnv *e, jclass c, jint hdc, jint x, jint y, jint w, jint h) { \
    emit(hdc, #name, "%d %d %d %d", x, y, w, h); \
}
RECT_CALL(drawLine)
RECT_CALL(drawOval)
RECT_CALL(fillOval)
RECT_CALL(drawRect)
RECT_CALL(fillRect)
RECT_CALL(clearRect)

#define ARC_CALL(name) \
JNIEXPORT void JNICALL PEER(name)(JNIEnv *e, jclass c, jint hdc, jint x, jint y, jint w, jint h, jint a, jint b) { \
    emit(hdc, #name, "%d %d %d %d %d %d", x, y, w, h, a, b); \
}
ARC_CALL(drawArc)
ARC_CALL(fillArc)
ARC_CALL(drawRoundRect)
ARC_CALL(fillRoundRect)

static void poly(JNIEnv *e, int hdc, const char *name, jintArray xs, jintArray ys, jint n) {
    jint *x = (*e)->GetIntArrayElements(e, xs, NULL), *y = (*e)->GetIntArrayElements(e, ys, NULL);
    char buf[4096] = "";
    for (int i = 0; i < n && strlen(buf) < sizeof buf - 32; i++)
        sprintf(buf + strlen(buf), "%s%d,%d", i ? " " : "", x[i], y[i]);
    (*e)->ReleaseIntArrayElements(e, xs, x, JNI_ABORT);
    (*e)->ReleaseIntArrayElements(e, ys, y, JNI_ABORT);
    emit(hdc, name, "%s", buf);
}

#define POLY_CALL(name) \
JNIEXPORT void JNICALL PEER(name)(JNIEnv *e, jclass c, jint hdc, jintArray xs, jintArray ys, jint n) { \
    poly(e, hdc, #name, xs, ys, n); \
}
POLY_CALL(drawPolyline)
POLY_CALL(drawPolygon)
POLY_CALL(fillPolygon)

JNIEXPORT void JNICALL PEER(drawString)(JNIEnv *e, jclass c, jint hdc, jstring s, jint x, jint y) {
    char *t = jstr(e, s);
    emit(hdc, "drawString", "\"%s\" %d %d", t ? t : "", x, y);
    free(t);
}

JNIEXPORT void JNICALL PEER(drawStringEx)(JNIEnv *e, jclass c, jint hdc, jstring s, jint x, jint y,
        jint cx, jint cy, jint cw, jint ch, jboolean clipped, jboolean opaque) {
    char *t = jstr(e, s);
    emit(hdc, "drawStringEx", "\"%s\" %d %d in %d %d %d %d clipped=%d opaque=%d",
         t ? t : "", x, y, cx, cy, cw, ch, clipped, opaque);
    free(t);
}

JNIEXPORT jobject JNICALL PEER(getTextSize)(JNIEnv *e, jclass c, jint hdc, jobject fnt, jstring s) {
    float size = fnt ? (*e)->GetFloatField(e, fnt, fid(e, fnt, "size", "F")) : dc(hdc)->fsize;
    int h = (int) (size * 2540 / 72 + 0.5f);
    int n = s ? (*e)->GetStringLength(e, s) : 0;
    jclass dim = (*e)->FindClass(e, "java/awt/Dimension");
    return (*e)->NewObject(e, dim, (*e)->GetMethodID(e, dim, "<init>", "(II)V"), n * h / 2, h);
}

JNIEXPORT jint JNICALL PEER(getColor)(JNIEnv *e, jclass c, jint hdc) { return dc(hdc)->color; }
JNIEXPORT jint JNICALL PEER(setColor)(JNIEnv *e, jclass c, jint hdc, jint v) { dc(hdc)->color = v & 0xFFFFFF; return ++handles; }
JNIEXPORT jint JNICALL PEER(getLineWidth)(JNIEnv *e, jclass c, jint hdc) { return dc(hdc)->width; }
JNIEXPORT jint JNICALL PEER(setLineWidth)(JNIEnv *e, jclass c, jint hdc, jint v) { dc(hdc)->width = v; return ++handles; }
JNIEXPORT jint JNICALL PEER(getLineStyle)(JNIEnv *e, jclass c, jint hdc) { return dc(hdc)->style; }
JNIEXPORT jint JNICALL PEER(setLineStyle)(JNIEnv *e, jclass c, jint hdc, jint v) { dc(hdc)->style = v; return ++handles; }
JNIEXPORT jint JNICALL PEER(getBkColor)(JNIEnv *e, jclass c, jint hdc) { return dc(hdc)->bk; }
JNIEXPORT void JNICALL PEER(setBkColor)(JNIEnv *e, jclass c, jint hdc, jint v) { dc(hdc)->bk = v & 0xFFFFFF; }
JNIEXPORT jint JNICALL PEER(getTextAlign)(JNIEnv *e, jclass c, jint hdc) { return dc(hdc)->align; }
JNIEXPORT void JNICALL PEER(setTextAlign)(JNIEnv *e, jclass c, jint hdc, jint v) { dc(hdc)->align = v; }
JNIEXPORT void JNICALL PEER(setROP2)(JNIEnv *e, jclass c, jint hdc, jint v) { dc(hdc)->rop2 = v; }
JNIEXPORT void JNICALL PEER(deleteObject)(JNIEnv *e, jclass c, jint obj) { }

JNIEXPORT jint JNICALL PEER(setFont)(JNIEnv *e, jclass c, jint hdc, jobject fnt) {
    if (fnt == NULL) return 0;
    DC *d = dc(hdc);
    char *name = jstr(e, (*e)->GetObjectField(e, fnt, fid(e, fnt, "name", "Ljava/lang/String;")));
    snprintf(d->font, sizeof d->font, "%s", name ? name : "");
    free(name);
    d->fstyle = (*e)->GetIntField(e, fnt, fid(e, fnt, "style", "I"));
    d->fsize = (*e)->GetFloatField(e, fnt, fid(e, fnt, "size", "F"));
    return ++handles;
}

static jobject newfont(JNIEnv *e, const char *name, int style, float size) {
    jclass f = (*e)->FindClass(e, "com/fensalor/print/FontX");
    return (*e)->NewObject(e, f, (*e)->GetMethodID(e, f, "<init>", "(Ljava/lang/String;IF)V"),
                           (*e)->NewStringUTF(e, name), style, size);
}

JNIEXPORT jobject JNICALL PEER(getFont)(JNIEnv *e, jclass c, jint hdc) {
    DC *d = dc(hdc);
    return newfont(e, d->font, d->fstyle, d->fsize);
}

JNIEXPORT void JNICALL PEER(setClip)(JNIEnv *e, jclass c, jint hdc, jint x, jint y, jint w, jint h) {
    DC *d = dc(hdc);
    d->clip = w >= 0 && h >= 0;
    d->cx = x; d->cy = y; d->cw = w; d->ch = h;
}

JNIEXPORT void JNICALL PEER(clipRect)(JNIEnv *e, jclass c, jint hdc, jint x, jint y, jint w, jint h) {
    DC *d = dc(hdc);
    if (d->clip) {
        int x2 = x + w < d->cx + d->cw ? x + w : d->cx + d->cw;
        int y2 = y + h < d->cy + d->ch ? y + h : d->cy + d->ch;
        x = x > d->cx ? x : d->cx;
        y = y > d->cy ? y : d->cy;
        w = x2 > x ? x2 - x : 0;
        h = y2 > y ? y2 - y : 0;
    }
    PEER(setClip)(e, c, hdc, x, y, w, h);
}

JNIEXPORT jintArray JNICALL PEER(saveDC)(JNIEnv *e, jclass c, jint hdc) {
    for (jint i = 0; i < MAXSAVE; i++) {
        if (!saveused[i]) {
            saves[i] = *dc(hdc);
            saveused[i] = 1;
            jint slot = i + 1;
            jintArray r = (*e)->NewIntArray(e, 1);
            (*e)->SetIntArrayRegion(e, r, 0, 1, &slot);
            return r;
        }
    }
    return NULL;
}

JNIEXPORT jboolean JNICALL PEER(restoreDC)(JNIEnv *e, jclass c, jint hdc, jintArray saved) {
    jint slot = 0;
    if (saved != NULL) (*e)->GetIntArrayRegion(e, saved, 0, 1, &slot);
    if (slot < 1 || slot > MAXSAVE || !saveused[slot - 1]) return JNI_FALSE;
    *dc(hdc) = saves[slot - 1];
    saveused[slot - 1] = 0;
    return JNI_TRUE;
}

/* ---- pictures ---- */

#define MAXPIC 64
static int picw[MAXPIC], pich[MAXPIC], picused[MAXPIC];

static int be16(const unsigned char *p) { return p[0] << 8 | p[1]; }
static int le16(const unsigned char *p) { return p[1] << 8 | p[0]; }
static int le32(const unsigned char *p) { return (int) ((unsigned) p[3] << 24 | p[2] << 16 | p[1] << 8 | p[0]); }

static int picture(const unsigned char *b, long n) {
    int w = 0, h = 0;
    if (b == NULL) return 0;
    if (n >= 10 && memcmp(b, "GIF8", 4) == 0) {
        w = le16(b + 6);
        h = le16(b + 8);
    }
    else if (n >= 26 && b[0] == 'B' && b[1] == 'M') {
        w = le32(b + 18);
        h = abs(le32(b + 22));
    }
    else if (n >= 4 && b[0] == 0xFF && b[1] == 0xD8) {
        long p = 2;
        while (p + 9 < n && b[p] == 0xFF) {
            int m = b[p + 1];
            if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
                h = be16(b + p + 5);
                w = be16(b + p + 7);
                break;
            }
            p += m == 0xFF ? 1 : 2 + be16(b + p + 2);
        }
    }
    if (w <= 0 || h <= 0) return 0;
    for (int i = 0; i < MAXPIC; i++) {
        if (!picused[i]) {
            picused[i] = 1;
            picw[i] = w;
            pich[i] = h;
            return i + 1;
        }
    }
    return 0;
}

static int pic(int ptr) { return ptr > 0 && ptr <= MAXPIC && picused[ptr - 1] ? ptr - 1 : -1; }

JNIEXPORT jint JNICALL PIC(getPictureHandle)(JNIEnv *e, jclass c, jint ptr) { return pic(ptr) < 0 ? 0 : ptr; }
JNIEXPORT jint JNICALL PIC(getPictureWidth)(JNIEnv *e, jclass c, jint h) { return pic(h) < 0 ? 0 : picw[h - 1]; }
JNIEXPORT jint JNICALL PIC(getPictureHeight)(JNIEnv *e, jclass c, jint h) { return pic(h) < 0 ? 0 : pich[h - 1]; }
JNIEXPORT jint JNICALL PIC(releasePicture)(JNIEnv *e, jclass c, jint ptr) {
    if (pic(ptr) < 0) return 0;
    picused[ptr - 1] = 0;
    return 1;
}

JNIEXPORT void JNICALL PEER(drawImage__IIII)(JNIEnv *e, jclass c, jint hdc, jint hh, jint x, jint y) {
    if (pic(hh) >= 0) emit(hdc, "drawImage", "%dx%d at %d %d", picw[hh - 1], pich[hh - 1], x, y);
}

JNIEXPORT void JNICALL PEER(drawImage__IIIIIIZ)(JNIEnv *e, jclass c, jint hdc, jint hh, jint x, jint y,
        jint w, jint h, jboolean zoom) {
    if (pic(hh) >= 0) emit(hdc, "drawImage", "%dx%d in %d %d %d %d zoom=%d", picw[hh - 1], pich[hh - 1], x, y, w, h, zoom);
}

JNIEXPORT jint JNICALL ENV(loadPicture)(JNIEnv *e, jobject env, jstring path) {
    char *p = jstr(e, path);
    long n = 0;
    unsigned char *b = p ? slurp(p, &n) : NULL;
    int r = picture(b, n);
    free(b);
    free(p);
    return r;
}

JNIEXPORT jint JNICALL ENV(loadMemoryPicture)(JNIEnv *e, jobject env, jbyteArray data, jint start, jint len) {
    if (data == NULL || start < 0 || len < 0 || start + len > (*e)->GetArrayLength(e, data)) return 0;
    unsigned char *b = malloc(len + 1);
    (*e)->GetByteArrayRegion(e, data, start, len, (jbyte *) b);
    int r = picture(b, len);
    free(b);
    return r;
}

/* ---- environment ---- */

JNIEXPORT jobject JNICALL ENV(create)(JNIEnv *e, jclass cls) {
    return (*e)->NewObject(e, cls, (*e)->GetMethodID(e, cls, "<init>", "()V"));
}

JNIEXPORT void JNICALL ENV(logMessage)(JNIEnv *e, jobject env, jint level, jstring message) {
    static const char *names[] = {"STATUS", "LOG", "DEBUG"};
    char *m = jstr(e, message), *p;
    for (p = m; p && *p; p++)
        if (*p == '\n' || *p == '\r') *p = ' ';
    if (level >= 0 && level <= 2) fprintf(stderr, "log %s: %s\n", names[level], m ? m : "");
    else fprintf(stderr, "log %d: %s\n", level, m ? m : "");
    free(m);
}

JNIEXPORT void JNICALL ENV(messageBox)(JNIEnv *e, jobject env, jstring caption, jstring message) {
    char *c = jstr(e, caption), *m = jstr(e, message);
    printf("message [%s] %s\n", c ? c : "", m ? m : "");
    free(c);
    free(m);
}

JNIEXPORT jboolean JNICALL ENV(confirm)(JNIEnv *e, jobject env, jstring title, jstring message, jboolean defOpt) {
    char *t = jstr(e, title), *m = jstr(e, message), buf[256];
    printf("confirm [%s] %s (y/n, default %s)\n", t ? t : "", m ? m : "", defOpt ? "y" : "n");
    free(t);
    free(m);
    readline(buf, sizeof buf);
    if (buf[0] == 'y' || buf[0] == 'Y') return JNI_TRUE;
    if (buf[0] == 'n' || buf[0] == 'N') return JNI_FALSE;
    return defOpt;
}

JNIEXPORT jboolean JNICALL ENV(printerSetup)(JNIEnv *e, jobject env) {
    char buf[256];
    int w, h;
    printf("printer setup: paper %gx%g mm, new size (WxH mm)?\n", paperw / 100.0, paperh / 100.0);
    readline(buf, sizeof buf);
    if (sscanf(buf, "%dx%d", &w, &h) != 2 || w <= 0 || h <= 0) return JNI_FALSE;
    paperw = w * 100;
    paperh = h * 100;
    return JNI_TRUE;
}

JNIEXPORT jclass JNICALL ENV(loadClass)(JNIEnv *e, jobject env, jstring classname) {
    jclass host = (*e)->FindClass(e, "win32host/Win32Host");
    if (host == NULL) return NULL;
    jmethodID m = (*e)->GetStaticMethodID(e, host, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
    return (jclass) (*e)->CallStaticObjectMethod(e, host, m, classname);
}

/* print and preview: paginate, then draw each page; the preview offers the menu functions */
static void run(JNIEnv *e, jobject prn, jboolean preview) {
    jclass peer = (*e)->FindClass(e, "com/fensalor/print/win32/Win32PrintAPIPeer");
    jmethodID prepare = (*e)->GetStaticMethodID(e, peer, "preparePage", "(Lcom/fensalor/print/PrintBase;IIIZ)I");
    jmethodID draw = (*e)->GetStaticMethodID(e, peer, "drawPage", "(Lcom/fensalor/print/PrintBase;IIIIZ)V");
    jmethodID choose = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, prn), "onMenuFunction", "(Ljava/lang/String;)Z");
    const char *mode = preview ? "preview" : "print";
    int hdc = newdc();
    char buf[1024];
    for (;;) {
        int pages = (*e)->CallStaticIntMethod(e, peer, prepare, prn, hdc, paperw, paperh, preview);
        if ((*e)->ExceptionCheck(e)) break;
        if (pages < 0) printf("%s: prepare failed\n", mode);
        char *title = jstr(e, call(e, prn, "getTitle", "()Ljava/lang/String;"));
        if ((*e)->ExceptionCheck(e)) break;
        for (int p = 1; p <= pages && !(*e)->ExceptionCheck(e); p++) {
            printf("page %d/%d %s \"%s\" paper %dx%d\n", p, pages, mode, title ? title : "", paperw, paperh);
            (*e)->CallStaticVoidMethod(e, peer, draw, prn, p, hdc, paperw, paperh, preview);
        }
        free(title);
        if (!preview || (*e)->ExceptionCheck(e)) break;
        jobjectArray menus = call(e, prn, "getMenuFunctions", "()[Ljava/lang/String;");
        if ((*e)->ExceptionCheck(e) || menus == NULL || (*e)->GetArrayLength(e, menus) == 0) break;
        for (int i = 0; i < (*e)->GetArrayLength(e, menus); i++) {
            char *m = jstr(e, (*e)->GetObjectArrayElement(e, menus, i));
            printf("menu: %s\n", m ? m : "");
            free(m);
        }
        printf("menu function? (empty closes the preview)\n");
        if (readline(buf, sizeof buf) == 0) break;
        jboolean again = (*e)->CallBooleanMethod(e, prn, choose, (*e)->NewStringUTF(e, buf));
        if ((*e)->ExceptionCheck(e)) break;
        printf("menu function %s: %s\n", buf, again ? "true" : "false");
        if (!again) break;
    }
    dcused[hdc - 1] = 0;
}

JNIEXPORT void JNICALL ENV(print)(JNIEnv *e, jobject env, jobject prn) { run(e, prn, JNI_FALSE); }
JNIEXPORT void JNICALL ENV(printPreview)(JNIEnv *e, jobject env, jobject prn) { run(e, prn, JNI_TRUE); }

/* ---- property sheet ---- */

static void showItem(JNIEnv *e, int p, int i, jobject item) {
    int type = (*e)->GetIntField(e, item, fid(e, item, "type", "I"));
    char *title = jstr(e, (*e)->GetObjectField(e, item, fid(e, item, "title", "Ljava/lang/String;")));
    printf("  [%d.%d] %s = ", p, i, title ? title : "");
    free(title);
    if (type == 0) {
        char *t = jstr(e, (*e)->GetObjectField(e, item, fid(e, item, "text", "Ljava/lang/String;")));
        printf("%s", t ? t : "(null)");
        free(t);
    }
    else if (type == 1) {
        jobject f = (*e)->GetObjectField(e, item, fid(e, item, "font", "Lcom/fensalor/print/FontX;"));
        if (f == NULL) printf("(null)");
        else {
            char *n = jstr(e, (*e)->GetObjectField(e, f, fid(e, f, "name", "Ljava/lang/String;")));
            printf("%s,%d,%g", n ? n : "", (*e)->GetIntField(e, f, fid(e, f, "style", "I")),
                   (*e)->GetFloatField(e, f, fid(e, f, "size", "F")));
            free(n);
        }
    }
    else if (type == 2) {
        jobject c = (*e)->GetObjectField(e, item, fid(e, item, "color", "Ljava/awt/Color;"));
        jmethodID rgb = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, c), "getRGB", "()I");
        printf("#%06x", (*e)->CallIntMethod(e, c, rgb) & 0xFFFFFF);
    }
    else if (type == 3 || type == 5) {
        printf("%d (%d..%d)", (*e)->GetIntField(e, item, fid(e, item, "value", "I")),
               (*e)->GetIntField(e, item, fid(e, item, "min", "I")), (*e)->GetIntField(e, item, fid(e, item, "max", "I")));
    }
    else if (type == 4) {
        printf("%g (%g..%g)", (*e)->GetDoubleField(e, item, fid(e, item, "value", "D")),
               (*e)->GetDoubleField(e, item, fid(e, item, "min", "D")), (*e)->GetDoubleField(e, item, fid(e, item, "max", "D")));
    }
    else if (type == 6) {
        jobjectArray names = (*e)->GetObjectField(e, item, fid(e, item, "names", "[Ljava/lang/String;"));
        jbooleanArray sel = (*e)->GetObjectField(e, item, fid(e, item, "selects", "[Z"));
        for (int k = 0; k < (*e)->GetArrayLength(e, names); k++) {
            jboolean s;
            char *n = jstr(e, (*e)->GetObjectArrayElement(e, names, k));
            (*e)->GetBooleanArrayRegion(e, sel, k, 1, &s);
            printf("%s%s%s", k ? "," : "", s ? "*" : "", n ? n : "");
            free(n);
        }
    }
    printf("\n");
}

static int setItem(JNIEnv *e, jobject item, const char *v) {
    int type = (*e)->GetIntField(e, item, fid(e, item, "type", "I"));
    char *end;
    if (type == 0)
        (*e)->SetObjectField(e, item, fid(e, item, "text", "Ljava/lang/String;"), (*e)->NewStringUTF(e, v));
    else if (type == 1) {
        jobject f = NULL;
        const char *comma = strchr(v, ',');
        int style;
        float size;
        if (*v) {
            if (comma == NULL || sscanf(comma + 1, "%d,%f", &style, &size) != 2) return 0;
            char *name = strndup(v, comma - v);
            f = newfont(e, name, style, size);
            free(name);
        }
        (*e)->SetObjectField(e, item, fid(e, item, "font", "Lcom/fensalor/print/FontX;"), f);
    }
    else if (type == 2) {
        long rgb = strtol(v + (*v == '#'), &end, 16);
        if (*end || end == v + (*v == '#')) return 0;
        jclass color = (*e)->FindClass(e, "java/awt/Color");
        jobject c = (*e)->NewObject(e, color, (*e)->GetMethodID(e, color, "<init>", "(I)V"), (jint) rgb);
        (*e)->SetObjectField(e, item, fid(e, item, "color", "Ljava/awt/Color;"), c);
    }
    else if (type == 3 || type == 5) {
        long n = strtol(v, &end, 10);
        if (*end || end == v) return 0;
        (*e)->SetIntField(e, item, fid(e, item, "value", "I"), (jint) n);
    }
    else if (type == 4) {
        double d = strtod(v, &end);
        if (*end || end == v) return 0;
        (*e)->SetDoubleField(e, item, fid(e, item, "value", "D"), d);
    }
    else if (type == 6) {
        jbooleanArray sel = (*e)->GetObjectField(e, item, fid(e, item, "selects", "[Z"));
        int len = (*e)->GetArrayLength(e, sel);
        jboolean *s = (*e)->GetBooleanArrayElements(e, sel, NULL);
        for (int k = 0; k < len; k++) s[k] = 0;
        for (const char *p = v; *p; p = *end ? end + 1 : end) {
            long k = strtol(p, &end, 10);
            if (end == p || (*end && *end != ',')) break;
            if (k >= 1 && k <= len) s[k - 1] = 1;
        }
        (*e)->ReleaseBooleanArrayElements(e, sel, s, 0);
    }
    (*e)->SetBooleanField(e, item, fid(e, item, "dirty", "Z"), JNI_TRUE);
    return 1;
}

/* the items of page p (from 1), or NULL */
static jobjectArray items(JNIEnv *e, jobjectArray pages, int p) {
    jobject page = (pages && p >= 1 && p <= (*e)->GetArrayLength(e, pages)) ? (*e)->GetObjectArrayElement(e, pages, p - 1) : NULL;
    return page ? (*e)->GetObjectField(e, page, fid(e, page, "items", "[Lcom/fensalor/print/PropertyItem;")) : NULL;
}

static int count(JNIEnv *e, jobjectArray a) { return a ? (*e)->GetArrayLength(e, a) : 0; }

static jobject item(JNIEnv *e, jobjectArray pages, int p, int i) {
    jobjectArray a = items(e, pages, p);
    return (i >= 1 && i <= count(e, a)) ? (*e)->GetObjectArrayElement(e, a, i - 1) : NULL;
}

JNIEXPORT void JNICALL ENV(showProperties)(JNIEnv *e, jobject env, jobject prn) {
    jobject pp = call(e, prn, "getPropertyPages", "()Lcom/fensalor/print/PropertyPages;");
    if ((*e)->ExceptionCheck(e)) return;
    jobjectArray pages = pp ? (*e)->GetObjectField(e, pp, fid(e, pp, "pages", "[Lcom/fensalor/print/PropertyPage;")) : NULL;
    char buf[1024];
    if (count(e, pages) == 0) {
        printf("properties: no pages\n");
        return;
    }
    for (int p = 1; p <= count(e, pages); p++) {
        jobject page = (*e)->GetObjectArrayElement(e, pages, p - 1);
        if (page == NULL) continue;
        char *t = jstr(e, (*e)->GetObjectField(e, page, fid(e, page, "title", "Ljava/lang/String;")));
        printf("properties page %d: %s\n", p, t ? t : "");
        free(t);
        jobjectArray a = items(e, pages, p);
        for (int i = 1; i <= count(e, a); i++) {
            jobject it = (*e)->GetObjectArrayElement(e, a, i - 1);
            if (it != NULL) showItem(e, p, i, it);
        }
    }
    printf("edit: page.item=value, empty line to finish\n");
    while (readline(buf, sizeof buf) > 0) {
        int p, i, n = 0;
        jobject it = NULL;
        if (sscanf(buf, "%d.%d=%n", &p, &i, &n) == 2 && n > 0) it = item(e, pages, p, i);
        if (it == NULL || !setItem(e, it, buf + n)) printf("properties: can't take '%s'\n", buf);
        if ((*e)->ExceptionCheck(e)) return;
    }
    jclass throwable = (*e)->FindClass(e, "java/lang/Throwable");
    jmethodID message = (*e)->GetMethodID(e, throwable, "getMessage", "()Ljava/lang/String;");
    for (int p = 1; p <= count(e, pages); p++) {
        jobjectArray a = items(e, pages, p);
        for (int i = 1; i <= count(e, a); i++) {
            jobject it = (*e)->GetObjectArrayElement(e, a, i - 1);
            if (it == NULL) continue;
            (*e)->CallVoidMethod(e, it, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, it), "validate", "()V"));
            jthrowable ex = (*e)->ExceptionOccurred(e);
            if (ex != NULL) {
                (*e)->ExceptionClear(e);
                char *m = jstr(e, (*e)->CallObjectMethod(e, ex, message));
                printf("properties: [%d.%d] refused: %s\n", p, i, m ? m : "");
                free(m);
                return;
            }
        }
    }
    jmethodID valid = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, prn), "validProperties", "(Lcom/fensalor/print/PropertyPages;)Z");
    jboolean r = (*e)->CallBooleanMethod(e, prn, valid, pp);
    if (!(*e)->ExceptionCheck(e)) printf("properties: validProperties %s\n", r ? "true" : "false");
}

/* ---- profile store: lines of section TAB key TAB value ---- */

static const char *profilePath(void) { return setting("WIN32HOST_PROFILE", "win32host.profile"); }

/* the start of a setting's line: "section TAB key TAB" */
static char *profileHead(JNIEnv *e, jstring section, jstring key) {
    char *s = jstr(e, section), *k = jstr(e, key);
    char *head = malloc(strlen(s ? s : "") + strlen(k ? k : "") + 3);
    sprintf(head, "%s\t%s\t", s ? s : "", k ? k : "");
    free(s);
    free(k);
    return head;
}

JNIEXPORT jstring JNICALL ENV(getProfileString)(JNIEnv *e, jobject env, jstring section, jstring key, jstring dftval) {
    char *head = profileHead(e, section, key), *line = NULL;
    size_t cap = 0;
    jstring r = dftval;
    FILE *f = fopen(profilePath(), "r");
    while (f != NULL && getline(&line, &cap, f) > 0) {
        if (strncmp(line, head, strlen(head)) == 0) {
            line[strcspn(line, "\n")] = 0;
            r = (*e)->NewStringUTF(e, line + strlen(head));
            break;
        }
    }
    if (f != NULL) fclose(f);
    free(line);
    free(head);
    return r;
}

JNIEXPORT void JNICALL ENV(writeProfileString)(JNIEnv *e, jobject env, jstring section, jstring key, jstring value) {
    char *head = profileHead(e, section, key), *v = jstr(e, value);
    long n = 0;
    unsigned char *old = slurp(profilePath(), &n);
    size_t cap = n + strlen(head) + (v ? strlen(v) : 0) + 3, len = 0;
    char *out = malloc(cap);
    int done = 0;
    for (long p = 0; p < n; ) {
        long q = p;
        while (q < n && old[q] != '\n') q++;
        if (q - p >= (long) strlen(head) && memcmp(old + p, head, strlen(head)) == 0) {
            if (v != NULL && !done) len += sprintf(out + len, "%s%s\n", head, v);
            done = 1;
        }
        else {
            memcpy(out + len, old + p, q - p);
            len += q - p;
            out[len++] = '\n';
        }
        p = q + 1;
    }
    if (v != NULL && !done) len += sprintf(out + len, "%s%s\n", head, v);
    spill(profilePath(), (unsigned char *) out, len);
    free(out);
    free(old);
    free(head);
    free(v);
}

/* ---- download cache ---- */

static int hash(const unsigned char *b, long n) {
    unsigned int h = 0;
    for (long i = 0; i < n; i++) h = (h << 5) + h + (unsigned int) (int) (signed char) b[i];
    return (int) h;
}

static void mkdirs(char *path) {
    for (char *p = path + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            mkdir(path, 0777);
            *p = '/';
        }
    }
}

JNIEXPORT jstring JNICALL ENV(loadURL1)(JNIEnv *e, jobject env, jstring href, jstring targetpath, jint hashcode) {
    char *url = jstr(e, href), *target = jstr(e, targetpath), *src = url, cwd[4096] = "";
    if (url == NULL) return (*e)->NewStringUTF(e, "");
    if (strncmp(src, "file:", 5) == 0) {
        src += strncmp(src + 5, "//", 2) == 0 ? 7 : 5;
        char *w = src;
        for (char *r = src; *r; r++) {
            unsigned int c;
            if (*r == '%' && sscanf(r + 1, "%2x", &c) == 1) {
                *w++ = (char) c;
                r += 2;
            }
            else *w++ = *r;
        }
        *w = 0;
    }
    const char *name = target && *target ? target : (strrchr(src, '/') ? strrchr(src, '/') + 1 : src);
    const char *cache = setting("WIN32HOST_CACHE", "cache");
    if (cache[0] != '/' && getcwd(cwd, sizeof cwd - 1) != NULL) strcat(cwd, "/");
    char *dest = malloc(strlen(cwd) + strlen(cache) + strlen(name) + 2);
    sprintf(dest, "%s%s/%s", cwd, cache, name);
    mkdirs(dest);
    long n = 0;
    unsigned char *b = hashcode != 0 ? slurp(dest, &n) : NULL;
    int ok = b != NULL && hash(b, n) == hashcode;
    if (!ok) {
        free(b);
        b = (strstr(src, "://") == NULL && *src) ? slurp(src, &n) : NULL;
        ok = b != NULL && spill(dest, b, n);
    }
    jstring r = (*e)->NewStringUTF(e, ok ? dest : "");
    free(b);
    free(dest);
    free(url);
    free(target);
    return r;
}
