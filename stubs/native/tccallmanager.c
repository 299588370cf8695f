/*
 * Stands in for libtccallmanager.so, the native SIP call manager behind
 * com.obbefen.soho.ipphone.ObbefenCallManagerAgent (System.loadLibrary("tccallmanager")).
 * Every native method the agent declares is here; the ones a screen needs do a plain-text SIP
 * exchange over UDP with the registrar the config names (Line_SipRegistrar / Line_SipRegistrarPort,
 * the home-gateway stand-in), from LocalSipPort, and report back through the agent's up-calls:
 *   StartCallManager / Reregister / UISendSIPRegister: REGISTER -> OnRegistrationStateChanged(1, 0, 1)
 *     on "200", (0, 0, 0) on a refusal;
 *   MakeCall: INVITE, OnCallStateChanged 1 (dialing), 3 on "180", 4 on "200";
 *   an INVITE reaching the local port: 2 (ringing) with the caller's number; AnswerCall: 4;
 *   EndCall / CancelCall / RejectCall, or a BYE / CANCEL from the other side: 0.
 * No audio or video: the media calls do nothing and return 0.
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux tccallmanager.c
 *        -o target/native/libtccallmanager.so -lpthread
 */
#include <jni.h>
#include <netdb.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define AGENT(name) JNICALL Java_com_obbefen_soho_ipphone_ObbefenCallManagerAgent_##name
#define NOP(name, ...) JNIEXPORT jint AGENT(name)(JNIEnv *env, jobject self, ##__VA_ARGS__) { return 0; }

enum { IDLE = 0, DIALING = 1, RINGING = 2, WAITANSWER = 3, CONNECT = 4 };

static JavaVM *jvm;
static jobject agent;
static jmethodID on_reg, on_call;

static char user[64], password[64], registrar[64], outbound[64], reg_port[16], local_port[16];
static int sock = -1, running;
static pthread_t rx_thread;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* the one call: state, the other side's number and address, its Call-ID */
static int state = IDLE, cseq;
static char remote[64], call_id[128];
static struct sockaddr_storage peer;
static socklen_t peer_len;
static char invite[4096]; /* the INVITE being answered */

static void bind_agent(JNIEnv *env, jobject self)
{
    if (agent) return;
    (*env)->GetJavaVM(env, &jvm);
    agent = (*env)->NewGlobalRef(env, self);
    jclass c = (*env)->GetObjectClass(env, self);
    on_reg = (*env)->GetMethodID(env, c, "OnRegistrationStateChanged", "(III)V");
    on_call = (*env)->GetMethodID(env, c, "OnCallStateChanged", "(IIIILjava/lang/String;Ljava/lang/String;I)V");
}

static void up_reg(JNIEnv *env, int curr, int ok)
{
    (*env)->CallVoidMethod(env, agent, on_reg, curr, 0, ok);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
}

/* sets the call state and reports it (outside the lock: listeners may call back in) */
static void up_call(JNIEnv *env, int curr)
{
    pthread_mutex_lock(&lock);
    int prev = state;
    state = curr;
    char number[64];
    strcpy(number, remote);
    pthread_mutex_unlock(&lock);
    jstring n = (*env)->NewStringUTF(env, number), r = (*env)->NewStringUTF(env, "");
    (*env)->CallVoidMethod(env, agent, on_call, 0, curr, prev, 0, n, r, 0);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
    (*env)->DeleteLocalRef(env, n);
    (*env)->DeleteLocalRef(env, r);
}

/* the text of <name>...</name> in xml, or "" */
static void tag(const char *xml, const char *name, char *out, size_t n)
{
    char open[64];
    snprintf(open, sizeof open, "<%s>", name);
    const char *p = strstr(xml, open);
    out[0] = 0;
    if (!p) return;
    p += strlen(open);
    size_t len = strcspn(p, "<");
    if (len >= n) len = n - 1;
    memcpy(out, p, len);
    out[len] = 0;
}

/* value of header name in a SIP message, or "" */
static void header(const char *m, const char *name, char *out, size_t n)
{
    char key[64];
    snprintf(key, sizeof key, "\n%s:", name);
    const char *p = strstr(m, key);
    out[0] = 0;
    if (!p) return;
    p += strlen(key);
    while (*p == ' ') p++;
    size_t len = strcspn(p, "\r\n");
    if (len >= n) len = n - 1;
    memcpy(out, p, len);
    out[len] = 0;
}

/* "<sip:H101@gateway>" -> "H101" */
static void sip_user(const char *s, char *out, size_t n)
{
    const char *p = strstr(s, "sip:");
    out[0] = 0;
    if (!p) return;
    p += 4;
    size_t len = strcspn(p, "@>; \r\n");
    if (len >= n) len = n - 1;
    memcpy(out, p, len);
    out[len] = 0;
}

static int proxy_addr(struct sockaddr_storage *to, socklen_t *len)
{
    const char *host = outbound[0] && strcmp(outbound, "0.0.0.0") ? outbound : registrar;
    struct addrinfo hints = {0}, *res;
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_DGRAM;
    if (getaddrinfo(host, reg_port, &hints, &res)) return -1;
    memcpy(to, res->ai_addr, res->ai_addrlen);
    *len = res->ai_addrlen;
    freeaddrinfo(res);
    return 0;
}

static int send_to(const struct sockaddr_storage *to, socklen_t len, const char *m)
{
    char buf[2048];
    int n = snprintf(buf, sizeof buf, "%sContent-Length: 0\r\n\r\n", m);
    return sock < 0 ? -1 : (int) sendto(sock, buf, n, 0, (const struct sockaddr *) to, len);
}

static int send_proxy(const char *m)
{
    struct sockaddr_storage to;
    socklen_t len;
    return proxy_addr(&to, &len) ? -1 : send_to(&to, len, m);
}

static void send_register(int expires)
{
    char m[512];
    snprintf(m, sizeof m, "REGISTER sip:%s SIP/2.0\r\nFrom: <sip:%s@%s>\r\nCall-ID: reg-%s\r\nCSeq: %d REGISTER\r\n"
             "Authorization: %s\r\nExpires: %d\r\n", registrar, user, registrar, user, ++cseq, password, expires);
    send_proxy(m);
}

/* a request to the other side of the call */
static void send_peer(const char *method)
{
    char m[512];
    snprintf(m, sizeof m, "%s sip:%s SIP/2.0\r\nFrom: <sip:%s@%s>\r\nCall-ID: %s\r\nCSeq: %d %s\r\n",
             method, remote, user, registrar, call_id, ++cseq, method);
    send_to(&peer, peer_len, m);
}

/* an answer to request (same From, Call-ID, CSeq) */
static void reply(const char *request, const struct sockaddr_storage *to, socklen_t len, const char *status)
{
    char from[256], id[128], seq[64], m[1024];
    header(request, "From", from, sizeof from);
    header(request, "Call-ID", id, sizeof id);
    header(request, "CSeq", seq, sizeof seq);
    snprintf(m, sizeof m, "SIP/2.0 %s\r\nFrom: %s\r\nCall-ID: %s\r\nCSeq: %s\r\n", status, from, id, seq);
    send_to(to, len, m);
}

static void handle(JNIEnv *env, const char *m, const struct sockaddr_storage *from, socklen_t from_len)
{
    char id[128], seq[64];
    header(m, "Call-ID", id, sizeof id);
    header(m, "CSeq", seq, sizeof seq);
    int this_call = state != IDLE && !strcmp(id, call_id);
    if (!strncmp(m, "SIP/2.0 ", 8)) {
        int code = atoi(m + 8);
        if (strstr(seq, "REGISTER")) {
            if (code >= 200) up_reg(env, code < 300, code < 300);
        } else if (strstr(seq, "INVITE") && this_call) {
            if (code >= 180 && code < 200 && state == DIALING) up_call(env, WAITANSWER);
            else if (code >= 200 && code < 300 && (state == DIALING || state == WAITANSWER)) {
                send_peer("ACK");
                up_call(env, CONNECT);
            } else if (code >= 300) up_call(env, IDLE);
        }
    } else if (!strncmp(m, "INVITE ", 7)) {
        if (state != IDLE) {
            reply(m, from, from_len, "486 Busy Here");
            return;
        }
        char f[256];
        header(m, "From", f, sizeof f);
        pthread_mutex_lock(&lock);
        sip_user(f, remote, sizeof remote);
        snprintf(call_id, sizeof call_id, "%s", id);
        memcpy(&peer, from, from_len);
        peer_len = from_len;
        snprintf(invite, sizeof invite, "%s", m);
        pthread_mutex_unlock(&lock);
        reply(m, from, from_len, "180 Ringing");
        up_call(env, RINGING);
    } else if (!strncmp(m, "BYE ", 4) || !strncmp(m, "CANCEL ", 7)) {
        reply(m, from, from_len, "200 OK");
        if (this_call) up_call(env, IDLE);
    }
}

static void *rx(void *arg)
{
    JNIEnv *env;
    (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
    char buf[4096];
    while (running) {
        struct sockaddr_storage from;
        socklen_t len = sizeof from;
        ssize_t n = recvfrom(sock, buf, sizeof buf - 1, 0, (struct sockaddr *) &from, &len);
        if (n <= 0) continue; /* timeout: look at running again */
        buf[n] = 0;
        handle(env, buf, &from, len);
    }
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

/* ---- lifecycle and registration */

JNIEXPORT jint AGENT(InitCallManager)(JNIEnv *env, jobject self)
{
    bind_agent(env, self);
    return 0;
}

JNIEXPORT jint AGENT(ConfigCallManager)(JNIEnv *env, jobject self, jstring config)
{
    bind_agent(env, self);
    const char *xml = (*env)->GetStringUTFChars(env, config, NULL);
    tag(xml, "Line_User", user, sizeof user);
    tag(xml, "Line_Password", password, sizeof password);
    tag(xml, "Line_SipRegistrar", registrar, sizeof registrar);
    tag(xml, "Line_SipRegistrarPort", reg_port, sizeof reg_port);
    tag(xml, "Line_SipOutboundProxy", outbound, sizeof outbound);
    tag(xml, "LocalSipPort", local_port, sizeof local_port);
    (*env)->ReleaseStringUTFChars(env, config, xml);
    return 0;
}

JNIEXPORT jint AGENT(StartCallManager)(JNIEnv *env, jobject self)
{
    bind_agent(env, self);
    if (running) return 0;
    sock = socket(AF_INET, SOCK_DGRAM, 0);
    struct sockaddr_in local = {0};
    local.sin_family = AF_INET;
    local.sin_addr.s_addr = htonl(INADDR_ANY);
    local.sin_port = htons(atoi(local_port));
    if (bind(sock, (struct sockaddr *) &local, sizeof local)) { /* LocalSipPort taken: any port, the registrar learns it */
        local.sin_port = 0;
        bind(sock, (struct sockaddr *) &local, sizeof local);
    }
    struct timeval tv = {0, 300000};
    setsockopt(sock, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    running = 1;
    pthread_create(&rx_thread, NULL, rx, NULL);
    send_register(180);
    return 0;
}

JNIEXPORT jint AGENT(StopCallManager)(JNIEnv *env, jobject self)
{
    if (!running) return 0;
    running = 0;
    pthread_join(rx_thread, NULL);
    close(sock);
    sock = -1;
    state = IDLE;
    return 0;
}

JNIEXPORT jint AGENT(Reregister)(JNIEnv *env, jobject self, jint line)
{
    send_register(180);
    return 0;
}

JNIEXPORT jint AGENT(UISendSIPRegister)(JNIEnv *env, jobject self, jint line)
{
    send_register(180);
    return 0;
}

JNIEXPORT jint AGENT(Register)(JNIEnv *env, jobject self, jint line)
{
    send_register(180);
    return 0;
}

JNIEXPORT jint AGENT(Unregister)(JNIEnv *env, jobject self, jint line)
{
    send_register(0);
    return 0;
}

JNIEXPORT jint AGENT(UISendSIPNATKeepalive)(JNIEnv *env, jobject self, jint line)
{
    return send_proxy("\r\n") < 0 ? -1 : 0;
}

/* ---- calls */

JNIEXPORT jint AGENT(MakeCall)(JNIEnv *env, jobject self, jint line, jstring number)
{
    bind_agent(env, self);
    if (state != IDLE) return -1;
    const char *n = (*env)->GetStringUTFChars(env, number, NULL);
    pthread_mutex_lock(&lock);
    snprintf(remote, sizeof remote, "%s", n);
    snprintf(call_id, sizeof call_id, "call-%s-%d", user, ++cseq);
    int ok = proxy_addr(&peer, &peer_len) == 0;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, number, n);
    up_call(env, DIALING);
    if (!ok || sock < 0) { /* not started or no registrar: the call fails */
        up_call(env, IDLE);
        return -1;
    }
    send_peer("INVITE");
    return 0;
}

JNIEXPORT jint AGENT(AnswerCall)(JNIEnv *env, jobject self, jint sid)
{
    if (state != RINGING) return -1;
    reply(invite, &peer, peer_len, "200 OK");
    up_call(env, CONNECT);
    return 0;
}

JNIEXPORT jint AGENT(EndCall)(JNIEnv *env, jobject self, jint sid)
{
    if (state == IDLE) return 0;
    send_peer("BYE");
    up_call(env, IDLE);
    return 0;
}

JNIEXPORT jint AGENT(CancelCall)(JNIEnv *env, jobject self, jint sid)
{
    if (state == IDLE) return 0;
    send_peer("CANCEL");
    up_call(env, IDLE);
    return 0;
}

JNIEXPORT jint AGENT(RejectCall)(JNIEnv *env, jobject self, jint sid, jint err)
{
    if (state != RINGING) return 0;
    char status[32];
    snprintf(status, sizeof status, "%d Decline", err);
    reply(invite, &peer, peer_len, status);
    up_call(env, IDLE);
    return 0;
}

/* ---- the rest: no media, nothing to do */

NOP(MuteOnCall, jint line)
NOP(MuteOffCall, jint line)
NOP(HoldCall, jint line)
NOP(ResumeCall, jint sid)
NOP(Conference, jint a, jint b)
NOP(AttendTransfer, jint a, jint b, jint c)
NOP(BlindTransfer, jint from, jstring to)
NOP(ForwardCall, jint type, jint sid, jstring target)
NOP(SetCallPartner, jint sid)
NOP(CloseVideo, jint line)
NOP(OpenVideo, jint line)
NOP(DisplayVideoRemoteView)
NOP(MuteOnVideo)
NOP(MuteOffVideo)
NOP(CodecForceUpdate)
NOP(CustomizeVideoParameter, jstring param)
NOP(PlayDTMF, jint tid, jint a, jchar b, jint c, jint d)
NOP(PlayTone, jint a, jint b)
NOP(StopTone, jint a)
NOP(OpenLog, jint a, jint b)
NOP(InitObbefenLog, jstring path)
NOP(OutputObbefenLog, jint level, jstring a, jstring b)
NOP(SendIGNotify, jint sid, jstring content)
NOP(UpdateITRITXGain, jint a, jint b)
NOP(UpdateITRIRXGain, jint a, jint b)
NOP(GetITRITXGain, jint a)
NOP(GetITRIRXGain, jint a)
NOP(SetDeviceType, jint device)
NOP(ConfigITRIMW, jstring xml, jint def, jstring lib, jstring data)
NOP(StopVideoMW)
NOP(StopAudioMW)
NOP(MySystemCmd, jstring cmd, jstring arg) /* runs nothing */

JNIEXPORT void AGENT(initCaptureJNI)(JNIEnv *env, jclass c, jint size, jint rate) {}
JNIEXPORT void AGENT(prepareQuitCapture)(JNIEnv *env, jclass c) {}
JNIEXPORT void AGENT(initPlaybackJNI)(JNIEnv *env, jclass c, jint size, jint rate) {}
JNIEXPORT void AGENT(prepareQuitPlayback)(JNIEnv *env, jclass c) {}
