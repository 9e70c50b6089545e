/* AVRToIRCFG fixture: main runs an annotated for loop. */
#include <stdint.h>

volatile int16_t result;

int main(void)
{
	int16_t sum = 0;
	for (uint8_t i = 0; i < result; i++) sum += i; //@loopbound=10
	result = sum;
	return 0;
}
