package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 10: rules of the script interpreter (as App creates and binds it) that stage scripts rest on,
 * each on a short script of its own: a label called two deep returns past a block inside it, a
 * return that lands on an end ends the script, a shorter opcode 23 after a longer 22 takes its own
 * operands, and fast-forward stops at the script's end.
 */
public class ScriptTest extends Harness {

	@BeforeClass
	public static void play() throws Exception {
		toPlay();
	}

	/** Writes script 90 and loads it: each instruction is {opcode, operands...}; a String after one is its text. */
	static ScriptInterpreter load(Object... instructions) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(0);
		out.writeBytes("HO SCRIPT");
		for (int i = 0; i < instructions.length; i++) {
			int[] op = (int[]) instructions[i];
			out.writeInt(op[0]);
			out.writeInt(op.length - 1);
			for (int k = 1; k < op.length; k++)
				out.writeInt(op[k]);
			byte[] text = i + 1 < instructions.length && instructions[i + 1] instanceof String ? ((String) instructions[++i]).getBytes("UTF-8") : new byte[0];
			out.writeInt(text.length);
			out.write(text);
		}
		byte[] data = bytes.toByteArray();
		ByteReader.writeShort(data, 0, data.length);
		resource("/r/script/90.bin", data);
		ScriptInterpreter script = app.createScript();
		script.load(90);
		return script;
	}

	/** Runs the script from label 1 between frames; returns the opcode it stopped on (0 at its end). */
	static int run(ScriptInterpreter script) throws InterruptedException {
		int[] opcode = new int[1];
		betweenFrames(() -> {
			script.run(0, -1, false);
			opcode[0] = app.scriptOpcode;
		});
		return opcode[0];
	}

	@Test
	public void aLabelCalledTwoDeepReturnsPastABlockInIt() throws Exception {
		ScriptInterpreter script = load(new int[] { 4, 9 }, new int[] { 20 }, "wrong", // label 9: no call returns here
				new int[] { 4, 1 }, new int[] { 6, 5 }, new int[] { 8, 2 }, new int[] { 20 }, "back", new int[] { 9 },
				new int[] { 4, 2 }, new int[] { 8, 3 }, new int[] { 7, 6 }, new int[] { 5 },
				new int[] { 4, 3 }, new int[] { 1, 5, 7 }, new int[] { 3, 7 }, new int[] { 5 });
		assertEquals(20, run(script));
		assertEquals("back", app.scriptText);
	}

	@Test
	public void aReturnOntoAnEndEndsTheScript() throws Exception {
		ScriptInterpreter script = load(new int[] { 4, 1 }, new int[] { 8, 2 }, new int[] { 9 }, new int[] { 20 }, "past the end",
				new int[] { 4, 2 }, new int[] { 5 });
		assertEquals(0, run(script));
	}

	@Test
	public void opcode23TakesItsOwnOperandsAfterALonger22() throws Exception {
		ScriptInterpreter script = load(new int[] { 4, 1 }, new int[] { 22, 1, 2, 3 }, new int[] { 23, 4 }, new int[] { 20 }, "on");
		assertEquals(20, run(script));
	}

	@Test
	public void fastForwardStopsAtTheScriptsEnd() throws Exception {
		ScriptInterpreter script = load(new int[] { 4, 1 }, new int[] { 21 }, new int[] { 9 });
		assertEquals(21, run(script));
		Thread fastForward = new Thread(script::fastForward);
		fastForward.setDaemon(true);
		betweenFrames(() -> {
			fastForward.start();
			try {
				fastForward.join(3000);
			} catch (InterruptedException e) {
			}
		});
		assertFalse("fast-forward returned", fastForward.isAlive());
		assertEquals(0, app.scriptOpcode);
	}
}
