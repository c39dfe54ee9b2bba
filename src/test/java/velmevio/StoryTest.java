package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 8 (the other branch) and 10: New game without the tutorial (the App switches cheatsOn and demoMode allow it, the latter
 * giving stage 20's loadout) plays the story intro (mode 6),
 * then stage 20's script: banner, text advanced by fire, an emote, a flag test, a camera move, and * fast-forwarding to the fade.
 */
public class StoryTest extends Flow {

    @Test
    public void introThenStage20Script() throws Exception {
        App.cheatsOn = true;
        App.demoMode = true;
        toMenu();
        app.screenRenderer.progress.speed = 4;
        newGame(false, false);
        waitFor("story intro", () -> app.skillCooldown.slot == 3 && battle().mode == 6);
        assertEquals(20, options().stage);
        waitFor("intro over", () -> battle().mode == 0);

        waitOpcode(56);
        assertEquals("Stage 21", app.scriptText);
        waitOpcode(20);
        assertTrue(app.scriptText.startsWith("The prince wakes"));
        press(FIRE);
        waitFor("first fire shows the line whole", () -> app.fadingIn);
        app.keyPressed(FIRE);
        waitOpcode(45);
        app.keyReleased(FIRE);
        waitOpcode(20);
        assertTrue("flag 1 set, its branch taken", app.scriptText.startsWith("The guards are near"));

        int heroX = app.playerActions.player.position.x;
        confirmLine();
        waitFor("camera moved away from the hero", () -> app.scriptOpcode == 27 && app.camera.map.targetX > heroX + 100);
        waitFor("view back on the hero", () -> app.scriptOpcode == 20);
        assertEquals("They come!", app.scriptText);
        waitFor("line shown whole", () -> app.fadingIn);
        app.keyPressed(42);
        waitFor("* runs on to the fade", () -> app.scriptOpcode == 39);
        app.keyReleased(42);
        waitOpcode(28);
        assertTrue("enemies to defeat", app.entityManager.countActiveEntities() > 0);
    }
}
