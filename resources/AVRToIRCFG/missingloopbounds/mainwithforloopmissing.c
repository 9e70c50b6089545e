/* AVRToIRCFG fixture: main runs a for loop without a loop bound annotation. */
#include <stdint.h>

volatile int16_t result;

int main(void)
{
	int16_t sum = 0;
	for (uint8_t i = 0; i < result; i++) sum += i;
	result = sum;
	return 0;
}
