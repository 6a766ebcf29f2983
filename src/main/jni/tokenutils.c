/*
 * One-time-password functions of com.syvolia.util.TokenUtils (JNI).
 * Time mode: HMAC-SHA1(seed, 8-byte big-endian time factor), RFC 4226 dynamic truncation,
 * tokenCodeLen digits. Challenge mode: the challenge bytes come before the time factor in the HMAC input.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/hmac.h>
#include <openssl/evp.h>

static jstring truncate_code(JNIEnv *env, const unsigned char *mac, jint codeLen)
{
	char out[16];
	int offset = mac[19] & 0x0f;
	unsigned long bin = ((unsigned long) (mac[offset] & 0x7f) << 24) | ((unsigned long) mac[offset + 1] << 16)
			| ((unsigned long) mac[offset + 2] << 8) | (unsigned long) mac[offset + 3];
	unsigned long mod = 1;
	int i;
	if (codeLen < 1 || codeLen > 9)
		codeLen = 6;
	for (i = 0; i < codeLen; i++)
		mod *= 10;
	snprintf(out, sizeof(out), "%0*lu", (int) codeLen, bin % mod);
	return (*env)->NewStringUTF(env, out);
}

static jstring generate(JNIEnv *env, jbyteArray seed, const unsigned char *challenge, int challengeLen,
		jlong timeFactor, jint codeLen)
{
	unsigned char mac[EVP_MAX_MD_SIZE];
	unsigned int macLen = 0;
	jsize seedLen = (*env)->GetArrayLength(env, seed);
	jbyte *key = (*env)->GetByteArrayElements(env, seed, NULL);
	unsigned char *msg = malloc(challengeLen + 8);
	int i;
	memcpy(msg, challenge, challengeLen);
	for (i = 0; i < 8; i++)
		msg[challengeLen + i] = (unsigned char) ((unsigned long long) timeFactor >> (56 - 8 * i));
	HMAC(EVP_sha1(), key, seedLen, msg, challengeLen + 8, mac, &macLen);
	free(msg);
	(*env)->ReleaseByteArrayElements(env, seed, key, JNI_ABORT);
	return truncate_code(env, mac, codeLen);
}

JNIEXPORT jstring JNICALL Java_com_syvolia_util_TokenUtils_GreDynamic(JNIEnv *env, jclass cls,
		jbyteArray seed, jlong timeFactor, jint tokenCodeLen, jint algorithm)
{
	return generate(env, seed, (const unsigned char *) "", 0, timeFactor, tokenCodeLen);
}

JNIEXPORT jstring JNICALL Java_com_syvolia_util_TokenUtils_GreChallenge(JNIEnv *env, jclass cls,
		jbyteArray seed, jstring challengeCode, jint challengeCodeLen, jlong timeFactor, jint tokenCodeLen,
		jint algorithm)
{
	const char *challenge = (*env)->GetStringUTFChars(env, challengeCode, NULL);
	int len = (int) strlen(challenge);
	jstring code;
	if (challengeCodeLen < len)
		len = challengeCodeLen;
	code = generate(env, seed, (const unsigned char *) challenge, len, timeFactor, tokenCodeLen);
	(*env)->ReleaseStringUTFChars(env, challengeCode, challenge);
	return code;
}
