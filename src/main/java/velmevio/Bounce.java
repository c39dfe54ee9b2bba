package velmevio;

/** State of the melee boss (behaviour group 19): effect and beam animations and its attack pattern. */
final class Bounce extends Record2
{
	Record effect, beamAnim;
	Sweep beamStart, beamEnd;
	boolean beamActive, finished, firstPhase, hurtFlash, showEffect;
	int pattern, step, deathTimer, shotsLeft;

	Bounce()
	{
		effect = new Record();
		beamAnim = new Record();
		beamStart = new Sweep();
		beamEnd = new Sweep();
	}
}
