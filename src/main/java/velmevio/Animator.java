package velmevio;

/**
 * The reward animation made by App.createAnimator() in grantReward: play(n) shows group n of the
 * "reward" pack over the frozen play, with the reward's name and its label typed out below. It is a
 * one-line battleState overlay: GameCanvas updates and draws it while overlayActive is set, and
 * closes it on fire (the first fire shows the whole line, the next one closes) and then calls reset.
 */
final class Animator {

    private App game = App.instance;
    private Flags flags = game.gameCanvas.battleState;
    private BattleInfo sprite = new BattleInfo();
    private Record anim = new Record();
    private String title;

    void play(int scene) {
        game.spriteRenderer.loadSprite("reward", 0, sprite);
        SpriteRenderer.resetState(anim);
        SpriteRenderer.setGroup(sprite, anim, scene);
        // grantReward posts the reward's message before it plays, so message slot 0 holds the reward.
        LabelEntry reward = game.unitBehavior.actionDefs[flags.messageIds[0] - 1];
        title = reward.name;
        Dialog line = new Dialog();
        line.text = reward.label;
        flags.lines = new Dialog[] {line};
        flags.lineIndex = 0;
        flags.textTicks = 0;
        flags.textCursor.value = 0;
        flags.overlayActive = true;
    }

    void reset() {
        game.spriteRenderer.releaseSprite(sprite);
    }

    void update() {
        ++flags.textTicks;
        game.spriteRenderer.advanceFrame(sprite, anim);
    }

    void draw() {
        Painter p = game.painter;
        int brown = p.rgb(89, 46, 30);
        p.fillRect(30, 80, 180, 170, brown);
        p.fillRect(32, 82, 176, 166, p.rgb(255, 216, 139));
        game.screenRenderer.drawAlignedText(120, 88, title, brown, 0, 1, false);
        game.spriteRenderer.drawAnim(sprite, anim, 120, 160, false);
        game.screenRenderer.drawWrappedText(flags.lines[flags.lineIndex].text, 40, 176, 18, 18, flags.textCursor, brown, 0, 0, 0, false);
    }
}
