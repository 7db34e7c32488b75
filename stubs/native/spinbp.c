/*
 * Stand-in for the maker's native block-pin library, which can't be had. It connects nowhere:
 * encryption shifts each digit and letter by a non-zero amount drawn from the policy id and the
 * position, and keeps other characters; decryption shifts them back. No state is shared between
 * calls.
 */
#include <stdlib.h>
#include <string.h>

#define MAX_BLOCK_DATA 1024
#define POLICY_ID_SIZE 5

typedef struct {
	unsigned char data[MAX_BLOCK_DATA];
	int length;
} Block;

typedef struct {
	Block input;
	Block output;
	char policyId[POLICY_ID_SIZE];
} SPINAPI_DATA;

int initSpinApiLib(const char *server, int port, const char *senderName, void **handle)
{
	if (senderName == NULL || handle == NULL)
		return -1;
	*handle = malloc(1);
	return *handle == NULL ? -2 : 0;
}

void setDataBP(SPINAPI_DATA *data, const char *policyId, const char *input)
{
	size_t len = 0;

	memset(data, 0, sizeof(SPINAPI_DATA));
	if (policyId != NULL)
		strncpy(data->policyId, policyId, POLICY_ID_SIZE);
	if (input != NULL) {
		len = strlen(input);
		if (len > MAX_BLOCK_DATA)
			len = MAX_BLOCK_DATA;
		memcpy(data->input.data, input, len);
	}
	data->input.length = (int)len;
}

static int shift(unsigned char c, int amount, int dir)
{
	int n = 0;

	if (c >= '0' && c <= '9') {
		n = 1 + amount % 9;
		return '0' + (c - '0' + 10 + dir * n) % 10;
	}
	if (c >= 'A' && c <= 'Z') {
		n = 1 + amount % 25;
		return 'A' + (c - 'A' + 26 + dir * n) % 26;
	}
	if (c >= 'a' && c <= 'z') {
		n = 1 + amount % 25;
		return 'a' + (c - 'a' + 26 + dir * n) % 26;
	}
	return c;
}

static int transform(void *handle, SPINAPI_DATA *data, int dir)
{
	unsigned int seed = 0;
	int i = 0;

	if (handle == NULL || data == NULL)
		return -1;
	for (i = 0; i < POLICY_ID_SIZE; i++)
		seed = seed * 31 + (unsigned char)data->policyId[i];
	for (i = 0; i < data->input.length; i++)
		data->output.data[i] = (unsigned char)shift(data->input.data[i], (int)((seed + i * 7) % 1000), dir);
	data->output.length = data->input.length;
	return 0;
}

int encryptSpinBP(void *handle, const char *user, const char *clientIp, SPINAPI_DATA *data)
{
	return transform(handle, data, 1);
}

int decryptSpinBP(void *handle, const char *user, const char *clientIp, SPINAPI_DATA *data)
{
	return transform(handle, data, -1);
}

void closeSpinApiLib(void **handle)
{
	if (handle == NULL)
		return;
	free(*handle);
	*handle = NULL;
}
