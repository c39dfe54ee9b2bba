package velmevio;

/** One entry of PlayerActions.spirits: the bonus for each level. */
final class SkillInfo {

    int[] levelValues;
}
