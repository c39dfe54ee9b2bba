/*
 * Adds two byte fields, rewardKind and divisor, to the inherited ActorState.
 */
package velmevio;

final class ByteRecord extends ActorState {
	byte rewardKind;
	byte divisor;
}
