/*
 * Parses a compiled script from ByteReader into a list of instruction nodes, then executes them
 * from a label until an instruction pauses or the script ends. load fills the list and a label
 * table. run walks pc through advance(), which skips opcode 10 and, while running, follows calls
 * (8), returns (5) and ends (9). A pausing instruction clears running, sets waiting and leaves its
 * opcode in game.scriptOpcode; update() is called each frame, tests the condition belonging to
 * that opcode and calls run() again, which resumes after the paused instruction. The needed call
 * order is constructor, bindSubsystems, load, then run and update; when the script runs out,
 * scriptOpcode becomes 0 and options.scriptId is incremented.
 */
package velmevio;

// Script bytecode interpreter
// Executes compiled game scripts
public final class ScriptInterpreter
{

    /**
     * Besides supplying every subsystem reference, the app object holds the shared script state
     * that run writes and update reads: scriptOpcode, scriptBusy, scriptActor, scriptText,
     * counter, waitTicks and the fade and scene fields.
     */
    private App        game;     // Back-reference to the main game app

    // Script subsystem references (cached from App)
    private Board             board;
    /**
     * These references stay null until bindSubsystems copies them from the app, so run and update
     * must not be called before it.
     */
    private ScreenRenderer             screenRenderer;
    private Camera             camera;
    private EntityManager       entityManager;
    /**
     * bindSubsystems does not set this one; opcodes 29 and 44 assign it from game.createPanel()
     * just before opening the panel.
     */
    private DialogPanel            dialogPanel;
    private Battle    battle;
    private PlayerActions playerActions;
    private GameCanvas            gameCanvas;
    private SkillCooldown            skillCooldown;
    private Controller          controller;
    private SpriteRenderer       spriteRenderer;
    private EmoteController          emoteController;
    private ActionDispatcher          actionDispatcher;
    private Painter         painter;
    private ImageLoader       imageLoader;

    /**
     * Only load uses it, to fetch the raw bytes of a script by id.
     */
    private ByteReader  byteReader;   // Loads raw script data

    // Script state
    private int       instructionCount; // Number of instructions in this script
    /**
     * findLabel searches only the first labelCount entries of labelIds, so labels from an earlier
     * script beyond this count are ignored.
     */
    private int       labelCount;       // Number of labels found
    /**
     * Holds the instruction number of each label, in the same slot as its id in labelIds.
     */
    private int[]     labelIndex  = new int[256]; // Instruction indices of labels
    private int[]     labelIds    = new int[256]; // Label IDs for matching
    /**
     * Absolute byte offset into the loaded data; load compares it against the length stored in the
     * first two bytes.
     */
    private int       bytePos;          // Current read position in data
    /**
     * Index into the instruction list; advance increments it before reading, so it always names
     * the last instruction examined.
     */
    private int       pc;               // Program counter (current instruction)
    /**
     * Each entry is the instruction index just after a call (opcode 8); jumpToLabel stops pushing
     * once callDepth exceeds 100.
     */
    private int[]     callStack   = new int[256]; // Return addresses for label jumps
    /**
     * Index 0 is never pushed to: run resets stackTop to 0 and opcode 1 pre-increments, so the
     * first block condition lands at index 1.
     */
    private int[]     conditions  = new int[256]; // Block conditions
    /**
     * run resets this to -1 on a fresh start, and advance sets it to -1 whenever the script ends.
     */
    private int       callDepth;        // Label jump stack pointer (-1 = empty)

    /**
     * Kept after load so the header check can compare the nine characters read at offset 2.
     */
    private String    header;           // Script file header marker ("HO SCRIPT")
    /**
     * Cleared by any pausing opcode or by the end of the script; run's loop checks it after each
     * instruction.
     */
    private boolean   running;          // Main interpreter loop flag
    private int       stackTop;         // Condition stack top index
    /**
     * Opcodes 6 and 11 set an entry to 1, opcode 7 sets it to 0, and opcode 1 reads it as a block
     * condition; operand indices must stay within 0..127.
     */
    private int[]     flags    = new int[128]; // Script flags
    /**
     * Because advance pre-increments pc, a resumed run starts with the instruction after the one
     * that paused, not that instruction again.
     */
    private boolean   waiting;          // Resume at the current PC on the next run
    /**
     * Opcode 22 sets this to the instruction's operand count and copies its operands into args.
     */
    private int       argCount;         // Current argument buffer size
    private int[]     args;             // General argument buffer
    /**
     * Opcode 23 fills this with a copy of its instruction's operands.
     */
    private int[]     tmpArgs;          // Temporary argument buffer
    /**
     * Set by opcode 11 and matched against the first operand of opcode 12 while searching for the
     * block end.
     */
    private int       currentLabel;     // Current label being executed

    // Parsed instruction list (Dialog nodes = one per bytecode instruction)
    private ListNode   head = new ListNode();

    /**
     * Only the app reference is taken here; subsystem fields are filled later by bindSubsystems.
     */
    public ScriptInterpreter() {
        this.game = App.instance;
    }

    /**
     * Copies each subsystem from the app, so it must run after the app has created them;
     * references taken here do not follow later replacements in the app.
     */
    public final void bindSubsystems() {
        byteReader    = game.byteReader;
        screenRenderer   = game.screenRenderer;
        camera    = game.camera;
        entityManager   = game.entityManager;
        battle    = game.battle;
        playerActions    = game.playerActions;
        gameCanvas  = game.gameCanvas;
        skillCooldown = game.skillCooldown;
        controller  = game.controller;
        spriteRenderer = game.spriteRenderer;
        emoteController     = game.emoteController;
        actionDispatcher   = game.actionDispatcher;
        painter      = game.painter;
        imageLoader    = game.imageLoader;
        board    = game.board;
    }

    // Parse a compiled script file into the instruction list
    // Returns 0 if parsing succeeded, -1 on error
    public final int load(int scriptId) {
        // Byte layout read below: two-byte total length at offset 0, nine header characters at
        // offset 2, then records of opcode (4 bytes), operand count (4), operands (4 each), text
        // length (4) and text bytes. For example, an instruction with two operands and no text
        // takes 4+4+8+4 = 20 bytes.
        int count = 0;
        int labels = 0;
        this.pc         = 0;
        this.bytePos       = 0;
        // The previous script's instructions are dropped before anything is read, including on the
        // error paths below.
        clear();

        // A null result means no data for this id, reported as -1 with no instructions parsed.
        byte[] data = this.byteReader.load(scriptId);
        if (data == null) {
            return -1;
        } else {
            // Check for expected file header marker "HO SCRIPT"
            this.bytePos = 2;
            this.header  = ByteReader.readString(data, this.bytePos, 9);
            this.bytePos += 9;
            if (header.compareTo("HO SCRIPT") != 0) {
                return -1;
            }

            while (true) {
                // The first two bytes hold the total data length
                int length = ByteReader.readInt(data, 0, 2);
                // labelCount and instructionCount are published only here, after the whole file
                // has been parsed.
                if (this.bytePos >= length) {
                    this.labelCount = labels;
                    this.instructionCount = count;
                    return 0;
                }

                // Each Dialog node holds one instruction: its opcode, operand count, operand array
                // and optional text.
                Dialog inst = new Dialog();
                int[] operands = null;
                inst.opcode = 0;
                inst.argCount = 0;
                inst.args = null;
                inst.text = null;

                // Operands and counts are read as four-byte integers through ByteReader.readInt,
                // advancing bytePos by four each time.
                inst.opcode = ByteReader.readInt(data, this.bytePos, 4);
                this.bytePos += 4;
                inst.argCount = ByteReader.readInt(data, this.bytePos, 4);
                this.bytePos += 4;

                // An instruction with no operands keeps args null, and the loop below then
                // reads nothing.
                if (inst.argCount > 0) {
                    inst.args = new int[inst.argCount];
                    operands = inst.args;
                }

                for (int i = 0; i < inst.argCount; ++i) {
                    operands[i] = ByteReader.readInt(data, this.bytePos, 4);
                    this.bytePos += 4;
                }

                // Read dialog text string associated with this instruction
                int textLen = ByteReader.readInt(data, this.bytePos, 4);
                this.bytePos += 4;
                if (textLen > 0) {
                    String text = ByteReader.readString(data, this.bytePos, textLen);
                    this.bytePos += textLen;
                    inst.text = text;
                } else {
                    inst.text = null;
                }

                // Append instruction to the linked list
                head = ListNode.push(head, inst);

                // If this is a label instruction, register it for label lookups
                if (inst.opcode == 4) {
                    // A label instruction must carry at least one operand; the first one is its
                    // id. At most 256 labels fit in labelIndex and labelIds.
                    // Labels map to instruction indices, not byte offsets, because pc counts
                    // instructions.
                    labelIndex[labels] = count;
                    labelIds[labels] = inst.args[0];
                    ++labels;
                }

                // count is both the number of instructions read so far and the index the next
                // instruction will receive.
                ++count;
            }
        }
    }

    // Free all parsed instructions
    public final void clear() {
        // Each node's operand array and text are dropped before the list itself is cleared;
        // clear() returns the list head that replaces it.
        if (this.head != null) {
            for (int i = this.head.count - 1; i >= 0; --i) {
                Dialog node = (Dialog) this.head.getValueAt(i);
                node.args = null;
                node.text = null;
            }

            if (this.head != null) {
                this.head = this.head.clear();
            }
        }
    }

    // Find and return the instruction index for a given label ID (-1 if not found)
    private int findLabel(int labelId) {
        // Linear scan in load order, so if two labels share an id the earlier one wins. Example:
        // ids {7, 3} at instructions {0, 12}; findLabel(3) returns 12.
        for (int i = 0; i < this.labelCount; ++i) {
            if (this.labelIds[i] == labelId) {
                return this.labelIndex[i];
            }
        }

        return -1;
    }

    // Advance program counter to next relevant instruction
    // Skips filler (10), handles jump/end/return instructions when followJumps is set, returns false if at end
    private boolean advance(boolean followJumps) {
        // advance(true) is the execution step and advance(false) the skip step used by block and
        // search opcodes; only the first follows calls, returns and ends, while both pass over
        // opcode 10.
        while (true) {
            ++this.pc;
            if (this.pc >= this.instructionCount) {
                // Running past the last instruction ends the script and discards any pending
                // return addresses.
                this.callDepth = -1;
                return false;
            }

            // With no instruction list the step fails at once and reports the end of the script.
            Dialog inst = this.head != null ? (Dialog) this.head.getValueAt(this.pc) : null;
            if (inst == null) {
                return false;
            }

            if (inst.opcode != 10) {
                // On a call, advance returns with pc on the label instruction itself (opcode 4);
                // run handles it through its default case, and the next step moves into the
                // label's body.
                if (inst.opcode == 8 && followJumps) {
                    if (this.jumpToLabel(inst.args[0])) {
                        return true;
                    }

                    // A call to an unknown label, or one past the depth limit, ends the script.
                    this.callDepth = -1;
                    return false;
                }

                // Opcode 9 ends the script immediately while it is being executed; during a skip
                // it is passed over like other opcodes.
                if (inst.opcode == 9 && followJumps) {
                    this.callDepth = -1;
                    return false;
                }

                // A return with no pending call ends the script; otherwise it pops the address
                // pushed by jumpToLabel.
                if (inst.opcode == 5 && followJumps) {
                    boolean returned;
                    if (this.callDepth < 0) {
                        returned = false;
                    } else {
                        this.pc = this.callStack[this.callDepth] - 1;
                        --this.callDepth;
                        returned = true;
                    }

                    if (returned) {
                        // pc stands just before the return address, so the loop takes the
                        // instruction there through its checks: a jump, return or end stored
                        // there is followed like any other.
                        continue;
                    }

                    this.callDepth = -1;
                    return false;
                }

                if (this.pc >= this.instructionCount) {
                    this.callDepth = -1;
                    return false;
                }

                // Any other opcode, including label markers, is handed to the caller with pc
                // pointing at it.
                return true;
            }
        }
    }

    // Push current PC onto call stack, then jump to label
    private boolean jumpToLabel(int labelId) {
        // Depth check: the push pre-increments, so callDepth -1 writes slot 0 and the deepest
        // accepted call writes slot 101.
        if (this.callDepth > 100) {
            return false;
        } else {
            int target;
            if ((target = this.findLabel(labelId)) == -1) {
                return false;
            } else {
                // pc is the call instruction's index here, so pc+1 is the instruction after the
                // call; a return restores pc to the call's own index and lets the loop step past
                // it.
                this.callStack[++this.callDepth] = this.pc + 1;
                this.pc = target;
                return true;
            }
        }
    }

    // Return the opcode of the current instruction
    private int currentOpcode() {
        Dialog dialog;
        // This accessor and the three after it assume head is non-null and pc is in range, which
        // holds whenever advance has just returned true.
        dialog = (Dialog) this.head.getValueAt(this.pc);

        return dialog.opcode;
    }

    // Return the argument array of the current instruction
    private int[] currentArgs() {
        Dialog dialog;
        dialog = (Dialog) this.head.getValueAt(this.pc);

        return dialog.args;
    }

    // Return the full Dialog object of the current instruction
    private Dialog currentInstruction() {
        Dialog dialog;
        dialog = (Dialog) this.head.getValueAt(this.pc);

        return dialog;
    }

    // Return the argument count for the current instruction
    private int currentArgCount() {
        Dialog dialog;
        dialog = (Dialog) this.head.getValueAt(this.pc);

        return dialog.argCount;
    }

    // Execute a script starting from the given label
    // If resuming from a wait, continue at the current PC; otherwise jump to label
    public final void run(int label, int reserved, boolean instant) {
        // label is used only on a fresh start; instant makes opcodes 27, 30, 32, 45, 52 and 57
        // skip their timer, animation or queued action, and makes 32 and 57 move the actor
        // directly.
        boolean resumed = false;
        if (this.waiting) {
            resumed = true;
            this.waiting = false;
        }

        if (!resumed) {
            // A fresh start drops pending calls and open block conditions left by an earlier run.
            this.callDepth = -1;
            this.stackTop = 0;
            // Label ids are one higher than the value passed in: run(3, ...) looks up label id 4.
            // If no such label exists, nothing runs and no state changes.
            int target = this.findLabel(label + 1);
            if (target == -1) {
                return;
            }

            this.pc = target;
        }

        // While a wait is pending, the label is ignored and execution continues from pc.
        this.running = true;

        while (this.running) {
            // advance(true) fails on the end of the list, opcode 9, a return with nothing to
            // return to, or a call that cannot be made.
            if (!this.advance(true)) {
                // Resetting the opcode to 0 clears scriptBusy on the next check. Bumping scriptId
                // makes the next run(screenRenderer.options.scriptId, ...) target the following label. For
                // example, scriptId 3 becomes 4, so label 5 is looked up.
                this.game.scriptOpcode = 0;
                this.running = false;
                this.screenRenderer.options.scriptId++;
                // running is false by now, so continue leaves the loop.
                continue;
            }

            // Mark the script busy unless the previous opcode was 0, 28, 49 or 54
            if (this.game.scriptOpcode != 28
                    && this.game.scriptOpcode != 49
                    && this.game.scriptOpcode != 54
                    && this.game.scriptOpcode != 0) {
                // This uses the opcode of the previous instruction, since game.scriptOpcode is
                // overwritten only after the test.
                this.game.scriptBusy = true;
            } else {
                this.game.scriptBusy = false;
            }

            int opcode = this.currentOpcode();
            int[] operands = this.currentArgs();
            // Publishing the opcode here means that once run returns, game.scriptOpcode names the
            // instruction that paused, and update switches on it.
            this.game.scriptOpcode = opcode;

            switch (opcode) {
                case 1 -> {
                    // Operand 0 is the flag index and operand 1 the block id that the matching
                    // else marker (opcode 2) and end marker (opcode 3) must carry.
                    int flagIndex = operands[0];
                    int blockId = operands[1];
                    // Push the flag value as the block condition
                    this.conditions[++this.stackTop] = this.flags[flagIndex];
                    if (this.conditions[this.stackTop] == 0) {
                        // Skip to the matching else marker
                        int skippedOpcode;
                        int[] skippedArgs;
                        // The skip uses advance(false), so calls, returns and ends inside the
                        // skipped part are not followed. Blocks with other ids are passed over,
                        // which lets blocks nest when their ids differ.
                        do {
                            if (!this.advance(false)) {
                                // If no matching marker exists, the skip reaches the end and stops
                                // execution.
                                this.running = false;
                                break;
                            }
                            skippedOpcode = this.currentOpcode();
                            skippedArgs = this.currentArgs();
                        } while (skippedOpcode != 2 || blockId != skippedArgs[0]);
                    }
                }

                case 2 -> {
                    // Reached when the if part ran; operand 0 is the block id the end marker
                    // (opcode 3) must carry.
                    int blockId = operands[0];
                    // Negate the block condition (flags hold 0 or 1), so the else part is skipped
                    // after a taken if part
                    this.conditions[this.stackTop] = this.conditions[this.stackTop] == 0 ? 1 : 0;
                    if (this.conditions[this.stackTop] == 0) {
                        // Skip to the matching block end
                        int skippedOpcode;
                        int[] skippedArgs;
                        do {
                            if (!this.advance(false)) {
                                this.running = false;
                                break;
                            }
                            skippedOpcode = this.currentOpcode();
                            skippedArgs = this.currentArgs();
                        } while (skippedOpcode != 3 || blockId != skippedArgs[0]);
                    }
                }

                // Closing a block pops its condition.
                case 3 -> this.stackTop--;

                // Opcode 6 sets the flag whose index is operand 0; opcode 7 below clears it.
                case 6 -> this.flags[operands[0]] = 1;

                case 7 -> this.flags[operands[0]] = 0;

                case 11 -> {
                    // Operand 0 serves both as the flag index set here and as the id of the opcode
                    // 12 that ends the block.
                    this.flags[operands[0]] = 1;
                    this.currentLabel = operands[0];
                    // The search restarts at the top of the script, so the first opcode 12 with
                    // this id anywhere after instruction 0 is chosen, wherever the current
                    // instruction is; execution continues after it.
                    this.pc = 0;
                    this.waiting = false;

                    int skippedOpcode;
                    int[] skippedArgs;
                    do {
                        // With no matching opcode 12, the search runs off the end and execution
                        // stops.
                        if (!this.advance(false)) {
                            this.running = false;
                            break;
                        }

                        skippedOpcode = this.currentOpcode();
                        skippedArgs = this.currentArgs();
                    } while (skippedOpcode != 12 || skippedArgs[0] != this.currentLabel);
                }

                case 12 -> {
                    // End marker of an opcode 11 block; nothing to do
                }

                // Opcode 13 pops a block condition in the same way as opcode 3.
                case 13 -> this.stackTop--;

                case 20, 50 -> {
                    // The instruction's text becomes game.scriptText. update has no resuming case
                    // for 20, and 50 falls into its default, so another caller must run the script
                    // again.
                    this.game.scriptText = this.currentInstruction().text;
                    this.running = false;
                    this.waiting = true;
                }

                // A bare pause; update treats 21 as a no-op as well.
                case 21 -> {
                    this.running = false;
                    this.waiting = true;
                }

                case 22 -> {
                    // The operand array is copied element by element into a fresh buffer, so later
                    // changes to args do not touch the instruction.
                    this.argCount = this.currentArgCount();
                    this.args = new int[this.argCount];

                    for (int i = 0; i < this.argCount; ++i) {
                        this.args[i] = operands[i];
                    }
                }

                case 23 -> {
                    this.tmpArgs = new int[this.currentArgCount()];

                    for (int i = 0; i < this.tmpArgs.length; ++i) {
                        this.tmpArgs[i] = operands[i];
                    }
                }

                case 24 -> {
                    // Operands are tile coordinates turned into pixels; if tileWidth and
                    // tileHeight were 16, tile (3, 2) would scroll toward (48, 32). update's case
                    // 24 steps the camera toward the map target, 32 at a time, until scrollStep
                    // reports arrival and then resumes.
                    this.camera.scrollTo(operands[0] * this.camera.map.tileWidth,
                            operands[1] * this.camera.map.tileHeight);
                    this.running = false;
                    this.waiting = true;
                }

                case 25 -> {
                    // Starts a scene change with an empty counter and the fade-in flag set;
                    // update's case 25 keeps calling startFadeOut(0) and raises battleState.step
                    // to a cap of 4, but never resumes the script itself.
                    this.game.sceneMode = 5;
                    this.game.sceneStage = 0;
                    this.game.scriptText = this.currentInstruction().text;
                    this.running = false;
                    this.game.counter.value = 0;
                    this.game.fadingIn = true;
                    this.waiting = true;
                }

                case 26 -> {
                    // The fields of scriptActor are read right after the lookup, so the text is
                    // expected to name an entity that findEntityByName finds.
                    this.game.scriptActor = this.entityManager.findEntityByName(this.currentInstruction().text);
                    if (!this.game.cameraLocked) {
                        // Actors whose spriteId is 31 or 32 are centred on a point 115 pixels above
                        // their position.
                        if (this.game.scriptActor.spriteId != 32
                                && this.game.scriptActor.spriteId != 31) {
                            this.camera.centerOn(this.game.scriptActor.position.x,
                                    this.game.scriptActor.position.y);
                        } else {
                            this.camera.centerOn(this.game.scriptActor.position.x,
                                    this.game.scriptActor.position.y - 115);
                        }
                    }
                }

                case 27 -> {
                    if (!instant) {
                        // When not instant, a zero-length wait skips the pause entirely: continue
                        // goes straight to the next instruction.
                        if (operands[0] == 0) {
                            continue;
                        }

                        // The start time and tick count are what update's case 27 passes to
                        // hasElapsed before resuming. In instant mode neither is set, and the
                        // instruction only pauses.
                        App.markTime(this.game.waitStart);
                        this.game.waitTicks = operands[0];
                    }

                    this.running = false;
                    this.waiting = true;
                }

                case 28 -> {
                    // The operand is a threshold: update's case 28 resumes once
                    // countActiveEntities() is at most this value, e.g. operand 2 waits until two
                    // or fewer are active. fastForward also stops at 28.
                    this.game.counter.value = operands[0];
                    this.running = false;
                    this.waiting = true;
                }

                case 29 -> {
                    this.game.counter.value = operands[0];
                    this.dialogPanel = this.game.createPanel();
                    this.dialogPanel.open();
                    // The cast keeps only the low byte, so a counter of 200 would enter stage -56.
                    // update has no resuming case for 29.
                    this.gameCanvas.enterStage((byte) this.game.counter.value, 0);
                    this.game.finishLoading();
                    this.running = false;
                    this.waiting = true;
                }

                case 30 -> {
                    int target = operands[0];
                    if (!instant) {
                        IntValue value = new IntValue(target);
                        // Queues action type 12 for the current actor with the operand; update's
                        // case 30 resumes once the actor's sprite animation reports its last
                        // frame.
                        this.battle.queueAction(null,
                                this.game.scriptActor, 12, value);
                    }

                    this.running = false;
                    this.waiting = true;
                }

                // Centres immediately on tile coordinates converted to pixels, without pausing.
                case 31 -> this.camera.centerOn(operands[0] * this.camera.map.tileWidth, operands[1]
                        * this.camera.map.tileHeight);

                case 32 -> {
                    int targetX = operands[0];
                    if (instant) {
                        // In instant mode the actor jumps to column operand 0 on its current row;
                        // otherwise a type 3 action walks it there, and update's case 32 resumes
                        // once canAdvance reports arrival.
                        this.entityManager.setEntityPosition(this.game.scriptActor,
                                targetX, this.game.scriptActor.tile.y);
                    } else {
                        IntValue value = new IntValue(targetX);
                        this.battle.queueAction(null,
                                this.game.scriptActor, 3, value);
                    }

                    this.running = false;
                    this.waiting = true;
                }

                case 33 -> {
                    // update's case 33 raises the counter by 2 to a cap of 32, clears fadingIn,
                    // then lowers it by 2; once it falls below 2 it is held at 2, five images are
                    // released and the script resumes.
                    this.game.fadingIn = true;
                    this.game.counter.value = 2;
                    this.running = false;
                    this.waiting = true;
                }

                case 34 -> {
                    PlayerData playerData = (PlayerData) this.playerActions.player.state;
                    // Freezes the player through its PlayerData state; opcode 35 below unfreezes
                    // it.
                    playerData.frozen = true;
                }

                case 35 -> {
                    PlayerData playerData = (PlayerData) this.playerActions.player.state;
                    playerData.frozen = false;
                }

                case 36 -> {
                    // actionPending is the flag that update's case 49 waits to see cleared before
                    // resuming; the named actor is passed to queueAction as found.
                    this.game.actionPending = true;
                    Actor actor = this.entityManager.findEntityByName(this.currentInstruction().text);
                    this.battle.queueAction(null, actor, 6, null);
                }

                case 37 -> {
                    // A frame-count wait: update's case 37 decrements waitTicks on each call and
                    // resumes at 0 or below, so operand 3 resumes on the third update.
                    this.game.waitTicks = operands[0];
                    this.running = false;
                    this.waiting = true;
                }

                case 38 -> {
                    // Operand 0 makes the actor face right; any other value makes it face left.
                    if (operands[0] == 0) {
                        this.game.scriptActor.facingRight = true;
                    } else {
                        this.game.scriptActor.facingRight = false;
                    }
                }

                case 39 -> {
                    // update's case 39 adds 5 per call while fadingIn is set; starting from 0, the
                    // seventh call reaches 35, which exceeds 32 and resumes. A sceneStage of -1
                    // also switches sceneMode to 5.
                    this.game.counter.value = 0;
                    this.game.fadingIn = true;
                    this.running = false;
                    this.waiting = true;
                    if (this.game.sceneStage == -1) {
                        this.game.sceneMode = 5;
                        this.game.sceneStage = 0;
                    } else {
                        this.game.sceneStage = 3;
                    }
                }

                case 40 -> {
                    String name = this.currentInstruction().text;
                    // One character is looked up under another definition's name
                    String defName;
                    if (name.compareTo("\u5c11\u5e74\u9b54\u738b") == 0) {
                        defName = "\u5361\u8fea";
                    } else {
                        defName = name;
                    }

                    int defIndex = -1;
                    // Only the first 76 entity types are searched; if no name matches, defIndex
                    // stays -1 and is passed to spawnEntity unchanged.
                    for (int i = 0; i < 76; i++) {
                        if (defName.compareTo(this.entityManager.entityTypes[i].name) == 0) {
                            defIndex = i;
                            break;
                        }
                    }

                    // Operands 0 and 1 are passed as the spawn position.
                    Actor actor = this.entityManager.spawnEntity(defIndex, operands[0], operands[1]);
                    int[] spawnArgs = this.currentArgs();
                    if (actor != null) {
                        // The third operand chooses the facingRight state, so this instruction needs at
                        // least three operands.
                        if (spawnArgs[2] == 0) {
                            actor.facingRight = true;
                        } else {
                            actor.facingRight = false;
                        }
                    }
                }

                case 41 -> {
                    String name = this.currentInstruction().text;
                    Actor actor;
                    if ((actor = this.entityManager.findEntityByName(name)) != null) {
                        // Hides the named entity only if it is found; an unknown name is ignored.
                        actor.visible = false;
                    }
                }

                case 42 -> {
                    this.entityManager.setEntityPosition(this.game.scriptActor, operands[0], operands[1]);
                    // The actor faces right only when a third operand exists and is 0. With two
                    // operands it ends up facing left.
                    this.game.scriptActor.facingRight = operands.length > 2 && operands[2] == 0;
                    // Motion state is reset so the repositioned actor does not continue a jump or
                    // move in progress.
                    this.game.scriptActor.motion.airborne = false;
                    this.game.scriptActor.motion.step = 0;
                    this.game.scriptActor.motion.timer = 0;
                    this.game.scriptActor.motion.active = false;
                    if (!this.game.cameraLocked) {
                        this.camera.centerOn(this.game.scriptActor.position.x,
                                this.game.scriptActor.position.y);
                    }
                }

                case 43 -> this.camera.resetView();

                case 44 -> {
                    // Only on stage 38 is the player reset for a new run; any other stage switches
                    // battleState to mode 2 and records the end time.
                    if (this.screenRenderer.options.stage == 38) {
                        // Both branches do the same reset with different values: the newGamePlus
                        // branch gives 600 health and mana, 10000 money and stage 20, while the
                        // other gives 300, no money and stage 0.
                        if (App.newGamePlus) {
                            PlayerData playerData = (PlayerData) this.playerActions.player.state;
                            this.playerActions.player.maxHealth = 600;
                            this.playerActions.player.health = 600;
                            playerData.maxMana = 600;
                            playerData.mana = 600;
                            playerData.money = 10000;
                            this.dialogPanel = this.game.createPanel();
                            this.dialogPanel.open();
                            this.dialogPanel.render();
                            this.gameCanvas.battleState.startTime = this.skillCooldown.startTime;
                            this.screenRenderer.options.stage = 20;
                            this.gameCanvas.setSpeed(this.screenRenderer.progress.speed);

                            // All 30 skill levels are cleared, then skills 0, 10 and 20 are set to
                            // level 1 as the only skill of slot rows 0, 1 and 2; -1 marks an empty
                            // slot.
                            for (int i = 0; i < 30; ++i) {
                                playerData.skillLevels[i] = 0;
                            }

                            playerData.skillLevels[0] = 1;
                            playerData.skillSlots[0][0] = 0;
                            playerData.skillSlots[0][1] = -1;
                            playerData.skillSlots[0][2] = -1;
                            playerData.skillLevels[10] = 1;
                            playerData.skillSlots[1][0] = 10;
                            playerData.skillSlots[1][1] = -1;
                            playerData.skillSlots[1][2] = -1;
                            playerData.skillLevels[20] = 1;
                            playerData.skillSlots[2][0] = 20;
                            playerData.skillSlots[2][1] = -1;
                            playerData.skillSlots[2][2] = -1;
                            playerData.level = 4;
                            PlayerActions.resetSkillFlags(this.playerActions.player);
                            this.controller.attach(this.playerActions.player);
                            this.gameCanvas.resetHud();
                            this.playerActions.refreshHeroes();
                            this.dialogPanel.render();

                            for (int i = 0; i < 3; ++i) {
                                this.spriteRenderer.loadSprite("hero", i, this.playerActions.heroSprites[i]);
                            }

                            // Loads the sprite of every non-negative slot entry; with the slots
                            // set above, that means skills 0, 10 and 20.
                            for (int i = 0; i < 3; ++i) {
                                for (int j = 0; j < 3; ++j) {
                                    PlayerData currentData = (PlayerData) this.playerActions.player.state;
                                    if (currentData.skillSlots[i][j] >= 0) {
                                        this.spriteRenderer.loadSprite("heroskill",
                                                currentData.skillSlots[i][j],
                                                this.playerActions.skillSprites[currentData.skillSlots[i][j]]);
                                    }
                                }
                            }

                            this.playerActions.selectHero(0);
                            // player.state is read again after selectHero(0), so effect.layer is
                            // set on whatever state object is current at that point.
                            playerData = (PlayerData) this.playerActions.player.state;
                            playerData.effect.layer = -1;
                            this.gameCanvas.battleState.hideHud = false;

                            // All 16 key states are cleared so input held before the reset does
                            // not carry over.
                            for (int i = 0; i < 16; ++i) {
                                this.game.keyStates[i] = false;
                            }

                            // Options and game are saved after the new stage is set, so the save
                            // records the fresh start.
                            this.screenRenderer.saveOptions();
                            this.screenRenderer.saveGame();
                            this.camera.reset();
                            this.gameCanvas.enterStage(0, 0);
                            this.game.finishLoading();
                        } else {
                            this.dialogPanel = this.game.createPanel();
                            this.dialogPanel.open();
                            this.dialogPanel.render();
                            this.gameCanvas.battleState.startTime = this.skillCooldown.startTime;
                            this.screenRenderer.options.stage = 0;
                            PlayerData playerData = (PlayerData) this.playerActions.player.state;
                            this.playerActions.player.maxHealth = 300;
                            this.playerActions.player.health = 300;
                            playerData.maxMana = 300;
                            playerData.mana = 300;
                            this.gameCanvas.setSpeed(this.screenRenderer.progress.speed);

                            for (int i = 0; i < 30; ++i) {
                                playerData.skillLevels[i] = 0;
                            }

                            playerData.skillLevels[0] = 1;
                            playerData.skillSlots[0][0] = 0;
                            playerData.skillSlots[0][1] = -1;
                            playerData.skillSlots[0][2] = -1;
                            playerData.skillLevels[10] = 1;
                            playerData.skillSlots[1][0] = 10;
                            playerData.skillSlots[1][1] = -1;
                            playerData.skillSlots[1][2] = -1;
                            playerData.skillLevels[20] = 1;
                            playerData.skillSlots[2][0] = 20;
                            playerData.skillSlots[2][1] = -1;
                            playerData.skillSlots[2][2] = -1;
                            playerData.level = 4;
                            PlayerActions.resetSkillFlags(this.playerActions.player);
                            this.controller.attach(this.playerActions.player);
                            this.gameCanvas.resetHud();
                            this.playerActions.refreshHeroes();
                            this.dialogPanel.render();

                            for (int i = 0; i < 3; ++i) {
                                this.spriteRenderer.loadSprite("hero", i, this.playerActions.heroSprites[i]);
                            }

                            for (int i = 0; i < 3; ++i) {
                                for (int j = 0; j < 3; ++j) {
                                    PlayerData currentData = (PlayerData) this.playerActions.player.state;
                                    if (currentData.skillSlots[i][j] >= 0) {
                                        this.spriteRenderer.loadSprite("heroskill",
                                                currentData.skillSlots[i][j],
                                                this.playerActions.skillSprites[currentData.skillSlots[i][j]]);
                                    }
                                }
                            }

                            this.playerActions.selectHero(0);
                            playerData = (PlayerData) this.playerActions.player.state;
                            playerData.effect.layer = -1;
                            this.gameCanvas.battleState.hideHud = false;
                            // In this branch, money is cleared only after hero selection, and the
                            // reset proceeds exactly as in the branch above.
                            playerData.money = 0;

                            for (int i = 0; i < 16; ++i) {
                                this.game.keyStates[i] = false;
                            }

                            this.screenRenderer.saveOptions();
                            this.screenRenderer.saveGame();
                            this.camera.reset();
                            this.gameCanvas.enterStage(0, 0);
                            this.game.finishLoading();
                        }
                    } else {
                        // No pause on either path; fastForward stops after opcode 44 has run.
                        this.gameCanvas.battleState.mode = 2;
                        this.gameCanvas.battleState.endTime = this.skillCooldown.startTime;
                    }
                }

                case 45 -> {
                    int emote = operands[0];
                    if (!instant) {
                        // update's case 45 resumes once the emote animation ends and hides the
                        // emote; in instant mode the emote is not shown and the instruction only
                        // pauses.
                        this.emoteController.showEmote(this.game.scriptActor, (byte) emote);
                    }

                    this.running = false;
                    this.waiting = true;
                }

                // While locked, opcodes 26 and 42 do not recentre the camera, and update's cases
                // 32, 57 and default skip isBlockedAhead.
                case 46 -> this.game.cameraLocked = true;

                case 47 -> this.game.cameraLocked = false;

                case 48 -> this.game.actionPending = true;

                // update's case 49 resumes once actionPending is false; 49 also counts as not
                // busy, and fastForward stops at it.
                case 49 -> {
                    this.running = false;
                    this.waiting = true;
                }

                case 52 -> {
                    if (!instant) {
                        // Operand values 0, 1 and 2 choose the item set to load; any other value
                        // loads nothing. update's case 52 then plays the effect if one is active.
                        switch (operands[0]) {
                            case 0 -> this.playerActions.loadItems(42);
                            case 1 -> this.playerActions.loadItems(48);
                            case 2 -> this.playerActions.loadItems(35);
                        }
                    }

                    this.running = false;
                    this.waiting = true;
                }

                case 54 -> {
                    // Sets a timed wait as 27 does, with no zero shortcut and regardless of
                    // instant; update lists 54 among the opcodes it leaves alone, and 54 counts as
                    // not busy.
                    App.markTime(this.game.waitStart);
                    this.game.waitTicks = operands[0];
                    this.running = false;
                    this.waiting = true;
                }

                case 55 -> {
                    // Puts the actor into state 9; update's case 55 casts the actor's state to
                    // Bounce and resumes once it reports finished.
                    this.actionDispatcher.changeState(this.game.scriptActor.behaviorId, this.game.scriptActor.action, 9);
                    this.running = false;
                    this.waiting = true;
                }

                case 56 -> {
                    // update's case 56 flashes black on step 0 and white on step 1, then counts
                    // the step past 35 before resuming.
                    this.game.sceneStage = 0;
                    this.game.scriptText = this.currentInstruction().text;
                    this.running = false;
                    this.waiting = true;
                }

                case 57 -> {
                    // Same start as opcode 32; update's case 57 differs by queueing no follow-up
                    // action and returning false on the tick it resumes.
                    int targetX = operands[0];
                    if (instant) {
                        this.entityManager.setEntityPosition(this.game.scriptActor,
                                operands[0], this.game.scriptActor.tile.y);
                    } else {
                        IntValue value = new IntValue(targetX);
                        this.battle.queueAction(null,
                                this.game.scriptActor, 3, value);
                    }

                    this.running = false;
                    this.waiting = true;
                }

                case 58 -> {
                    // The counter is not reset here, so update's case 58 counts up from its
                    // current value to 32 before resuming.
                    this.running = false;
                    this.waiting = true;
                }

                case 59 -> {
                    // Starting from 0, update's case 59 increments once per call and resumes on
                    // the 33rd call, resetting the counter to 0.
                    this.game.counter.value = 0;
                    this.running = false;
                    this.waiting = true;
                }

                case 60 -> {
                    this.game.counter.value = 0;
                    // update's case 60 resumes once counter reaches the text length; update does
                    // not change counter for this opcode.
                    this.game.scriptText = this.currentInstruction().text;
                    this.running = false;
                    this.waiting = true;
                }

                case 61 -> {
                    // update's case 61 counts up to a cap of 32 while fadingIn is set, and counts
                    // down once it is cleared elsewhere; below 0 it resumes, calls board.track(49,
                    // 1) and saves the game.
                    this.game.fadingIn = true;
                    this.game.counter.value = 0;
                    this.game.scriptText = this.currentInstruction().text;
                    this.running = false;
                    this.waiting = true;
                }

                case 62 -> {
                    // Switches the battle view and reloads labels without pausing, so execution
                    // continues at once.
                    this.gameCanvas.battleState.mode = 4;
                    this.game.fadingIn = true;
                    this.game.counter.value = 0;
                    this.game.sceneStage = 0;
                    this.gameCanvas.loadLabels();
                }

                // Unknown opcodes, including label markers (4), do nothing.
                default -> {
                }
            }
        }
    }

    // Advance one tick of continuous execution (called per frame during wait states)
    // Returns true if this tick should block execution of further opcodes
    public final boolean update() {
        // Starts true; only opcode 56, and opcode 57 on the tick it resumes, return false.
        boolean blocking;
        blocking = true;

        // Same busy rule as in run: opcodes 0, 28, 49 and 54 count as not busy.
        if (this.game.scriptOpcode != 28
                && this.game.scriptOpcode != 49
                && this.game.scriptOpcode != 54
                && this.game.scriptOpcode != 0) {
            this.game.scriptBusy = true;
        } else {
            this.game.scriptBusy = false;
        }

        switch (this.game.scriptOpcode) {
            // These pauses have no per-frame work or resume condition here.
            case 20, 21, 22, 23, 29, 31, 46, 47, 54 -> {
            }

            case 24 -> {
                if (this.camera.scrollStep(this.camera.map.targetX,
                        this.camera.map.targetY, 32)) {
                    // Every resume call passes options.scriptId, but waiting is set, so run
                    // ignores it and continues from pc.
                    this.run(this.screenRenderer.options.scriptId, 0, false);
                }
            }

            case 25 -> {
                this.gameCanvas.startFadeOut(0);
                this.gameCanvas.battleState.step++;
                if (this.gameCanvas.battleState.step > 4) {
                    this.gameCanvas.battleState.step = 4;
                }
            }

            case 27 -> {
                if (this.game.hasElapsed(this.game.waitStart, this.game.waitTicks)) {
                    this.game.waitTicks = 0;
                    this.run(this.screenRenderer.options.scriptId, 0, false);
                    blocking = true;
                } else {
                    blocking = true;
                }
            }

            case 28 -> {
                // Resuming also drops the painter data, the backdrop and loaded images, and
                // returns the player to action state 1.
                int active = this.entityManager.countActiveEntities();
                if (active <= this.game.counter.value) {
                    this.painter.data = null;
                    this.game.backdrop = null;
                    this.imageLoader.clear();
                    this.game.counter.value = 0;
                    this.run(this.screenRenderer.options.scriptId, 0, false);
                    this.actionDispatcher.changeState(this.playerActions.player.behaviorId, this.playerActions.player.action, 1);
                }
            }

            case 30 -> {
                // The actor's sprite entry is chosen by its spriteId, and the resume happens on
                // the call where advanceFrame returns true.
                if (this.spriteRenderer.advanceFrame(this.entityManager.entityList.sprites[this.game.scriptActor.spriteId],
                        this.game.scriptActor.anim)) {
                    this.run(this.screenRenderer.options.scriptId, 0, false);
                }
            }

            case 32 -> {
                if (!this.game.cameraLocked) {
                    // The result is not used; only the call itself runs each frame.
                    this.entityManager.isBlockedAhead(this.game.scriptActor.target);
                }

                if (EntityManager.canAdvance(this.game.scriptActor, this.game.scriptActor.targetCol)) {
                    // Queues action type 4 once the actor can advance, then resumes.
                    this.battle.queueAction(null, this.game.scriptActor, 4, null);
                    this.run(this.screenRenderer.options.scriptId, 0, false);
                }

                blocking = true;
            }

            case 33 -> {
                if (this.game.fadingIn) {
                    this.game.counter.value += 2;
                    if (this.game.counter.value > 32) {
                        this.game.counter.value = 32;
                        this.game.fadingIn = false;
                    }
                } else {
                    this.game.counter.value -= 2;
                    if (this.game.counter.value < 2) {
                        this.game.counter.value = 2;
                        // Images 221 to 225 are released just before resuming, once the fade has
                        // come back down.
                        this.imageLoader.release(221);
                        this.imageLoader.release(222);
                        this.imageLoader.release(223);
                        this.imageLoader.release(224);
                        this.imageLoader.release(225);
                        this.run(this.screenRenderer.options.scriptId, -1, false);
                    }
                }
            }

            case 37 -> {
                // Decrements before testing, so a waitTicks of 0 still resumes on the first call,
                // at -1.
                this.game.waitTicks--;
                if (this.game.waitTicks <= 0) {
                    this.run(this.screenRenderer.options.scriptId, 0, false);
                }
            }

            case 39 -> {
                if (this.game.fadingIn) {
                    this.game.counter.value += 5;
                    // The counter is reset to 0 on resume, and fadingIn is cleared; if fadingIn is
                    // already false on entry, this case waits without changing anything.
                    if (this.game.counter.value > 32) {
                        this.game.fadingIn = false;
                        this.game.counter.value = 0;
                        this.run(this.screenRenderer.options.scriptId, 0, false);
                    }
                }
            }

            case 45 -> {
                if (this.spriteRenderer.advanceFrame(this.entityManager.entityList.emoteInfo, this.game.scriptActor.emote.anim)) {
                    // The emote flag is cleared before resuming so the next emote starts hidden.
                    this.game.scriptActor.emote.shown = false;
                    this.run(this.screenRenderer.options.scriptId, 0, false);
                }
            }

            case 49 -> {
                if (!this.game.actionPending) {
                    this.run(this.screenRenderer.options.scriptId, 0, false);
                    // The player is set back to action state 1 after the script resumes.
                    this.actionDispatcher.changeState(this.playerActions.player.behaviorId, this.playerActions.player.action, 1);
                }
            }

            case 52 -> {
                PlayerData playerData = (PlayerData) this.playerActions.player.state;
                // With no active effect (layer 0 or below), the script resumes on the first call.
                if (playerData.effect.layer > 0) {
                    this.gameCanvas.battleState.hideHud = true;
                    this.gameCanvas.startFadeOut(this.painter.rgb(0, 0, 0));
                    // Effect frames come from battleState.frames[6]; when the animation ends, the
                    // layer is reset to -1 and the HUD reappears.
                    if (this.spriteRenderer.advanceFrame(this.gameCanvas.battleState.frames[6], playerData.effect)) {
                        this.gameCanvas.battleState.hideHud = false;
                        playerData.effect.layer = -1;
                        this.run(this.screenRenderer.options.scriptId, 0, false);
                    }
                } else {
                    this.run(this.screenRenderer.options.scriptId, 0, false);
                }
            }

            case 55 -> {
                // The cast requires the script actor's state to be a Bounce while this opcode is
                // pending.
                Bounce bounce = (Bounce) this.game.scriptActor.state;
                if (bounce.finished) {
                    this.game.scriptActor.visible = false;
                    this.run(this.screenRenderer.options.scriptId, 0, false);
                    this.game.counter.value = 0;
                    // The counter and sceneStage are set after run returns, so they overwrite
                    // anything the resumed instructions set in them.
                    this.game.sceneStage = 1;
                }
            }

            case 56 -> {
                switch (this.gameCanvas.battleState.step) {
                    case 0 -> this.gameCanvas.startFadeOut(this.painter.rgb(0, 0, 0));

                    case 1 -> this.gameCanvas.startFadeOut(this.painter.rgb(255, 255, 255));
                }

                // Starting from step 0, the step passes 35 on the 36th call, which resets it and
                // resumes; earlier calls only count.
                this.gameCanvas.battleState.step++;
                if (this.gameCanvas.battleState.step > 35) {
                    this.gameCanvas.battleState.step = 0;
                    this.run(this.screenRenderer.options.scriptId, 0, false);
                }
                blocking = false;
            }

            case 57 -> {
                if (!this.game.cameraLocked) {
                    this.entityManager.isBlockedAhead(this.game.scriptActor.target);
                }

                if (EntityManager.canAdvance(this.game.scriptActor, this.game.scriptActor.targetCol)) {
                    // Unlike opcode 32, no follow-up action is queued, and this tick reports
                    // non-blocking.
                    blocking = false;
                    this.run(this.screenRenderer.options.scriptId, 0, false);
                } else {
                    blocking = true;
                }
            }

            case 58 -> {
                // Counts one per call up to 32 before resetting the step and resuming.
                if (this.game.counter.value < 32) {
                    ++this.game.counter.value;
                } else {
                    this.gameCanvas.battleState.step = 0;
                    this.run(this.screenRenderer.options.scriptId, 0, false);
                }
            }

            case 59 -> {
                if (this.game.counter.value < 32) {
                    ++this.game.counter.value;
                } else {
                    this.game.counter.value = 0;
                    this.run(this.screenRenderer.options.scriptId, 0, false);
                }
            }

            case 60 -> {
                // game.scriptText was set by opcode 60, so it is non-null while this case is
                // pending.
                if (this.game.counter.value >= this.game.scriptText.length()) {
                    this.game.counter.value = 0;
                    this.run(this.screenRenderer.options.scriptId, 0, false);
                }
            }

            case 61 -> {
                if (this.game.fadingIn) {
                    ++this.game.counter.value;
                    if (this.game.counter.value > 32) {
                        // While fading in, the counter stops at 32 without resuming; only the
                        // descent below 0 resumes.
                        this.game.counter.value = 32;
                    }
                } else {
                    --this.game.counter.value;
                    if (this.game.counter.value < 0) {
                        this.game.counter.value = 0;
                        this.run(this.screenRenderer.options.scriptId, -1, false);
                        // After resuming, progress is recorded with board.track(49, 1) and the
                        // game is saved.
                        this.board.track(49, 1);
                        this.screenRenderer.saveGame();
                    }
                }
            }

            default -> {
                // With no script pause to service, the player's path is checked, except when the
                // camera is locked or on stages 32 and 33.
                if (!this.game.cameraLocked && this.screenRenderer.options.stage != 32
                        && this.screenRenderer.options.stage != 33) {
                    this.entityManager.isBlockedAhead(this.playerActions.player);
                }
            }
        }

        return blocking;
    }

    // Run the script instantly until it reaches opcode 28, 39, 44 or 49
    public final void fastForward() {
        // Each pass calls run() with instant true, so pauses return at once. Looping stops at the
        // first of these four opcodes, or at the script's end (opcode 0). The first argument is
        // used only when no wait is pending.
        while (this.game.scriptOpcode != 28
                && this.game.scriptOpcode != 49
                && this.game.scriptOpcode != 39
                && this.game.scriptOpcode != 44
                && this.game.scriptOpcode != 0) {
            // Each call resumes after the paused instruction, runs until the next pause and
            // updates game.scriptOpcode, which the loop then tests again.
            this.run(this.game.scriptOpcode, 0, true);
        }
    }
}
