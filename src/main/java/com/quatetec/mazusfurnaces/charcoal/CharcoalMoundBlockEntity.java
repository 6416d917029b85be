/*
 * Holds the logs stacked in a charcoal mound and runs its life cycle as a state machine stored in
 * the block's PHASE property: EMPTY and LOADED while logs are added, LIT while a tick counter
 * burns toward a total fixed at lighting, SEALED while cooling, and OPEN while the contents are
 * raked out. The player actions addLogs, light and useShovel move between phases through setPhase,
 * which writes PHASE and SMOKE into the block state. serverTick advances the burn, cool and ember
 * timers, while clientTick only reads PHASE and SMOKE to spawn particles and sounds. Yields are
 * graded once, at smothering, into the charcoal, blocks and wood counters, which raking, dropping
 * and the accessors then read. All counters are saved and also sent to clients through the same
 * tag.
 */
package com.quatetec.mazusfurnaces.charcoal;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.RainFire;
import com.quatetec.mazusfurnaces.ServerConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Contents and simulation of a charcoal mound: loading, burning, sealing, cooling and raking out. */
public class CharcoalMoundBlockEntity extends BlockEntity {
    /**
     * Stacks merged by item and components; order matters because takeWood and removeWood both
     * work from the front of the list.
     */
    private final List<ItemStack> logs = new ArrayList<>();
    /**
     * burn counts ticks since lighting and burnTotal is the target fixed at lighting; their ratio
     * is the progress, which runs past 1 when the pile overburns.
     */
    private int burn, burnTotal;
    /**
     * cool counts ticks toward coolTotal, which smothering sets to a third of burnTotal.
     */
    private int cool, coolTotal;
    /**
     * charcoal, wood and blocks are the contents graded at smothering. yieldPerLog keeps the
     * per-log rate used then, so charredLogs converts back correctly even if the config changes
     * later. takeChunk is the rake size fixed on the first rake.
     */
    private int charcoal, wood, yieldPerLog = DEFAULT_PER_LOG, blocks, takeChunk;
    /**
     * hotTicks counts down the fire of raked embers, and burning is the charcoal that fire
     * consumes when the count ends.
     */
    private int hotTicks, burning;

    /** Default charcoal items yielded per charred log, also the fallback when loading.
     *  The live value is server-configurable. */
    public static final int DEFAULT_PER_LOG = 4;

    /** Default chance a fully-charred log becomes a charcoal block instead of loose charcoal
     *  (one in twenty). Configurable. */
    public static final double DEFAULT_BLOCK_CHANCE = 0.05;

    private static int perLog() {
        return ServerConfig.MOUND_PER_LOG.get();
    }

    private static double blockChance() {
        return ServerConfig.MOUND_BLOCK_CHANCE.get();
    }

    public CharcoalMoundBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistries.CHARCOAL_MOUND_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Divisor read from a JVM system property and floored at 1, so a zero or negative setting
     * cannot divide by zero or invert the burn time.
     */
    private static int speed() {
        return Math.max(1, Integer.getInteger("mazusfurnaces.moundSpeed", 1));
    }

    /** Default base burn time in seconds, and the extra per log — both server-configurable. */
    public static final int DEFAULT_BURN_BASE = 300;
    public static final int DEFAULT_BURN_PER_LOG = 10;

    /**
     * Seconds are converted to ticks (times 20), divided by the speed and floored at 20 ticks.
     * With a base of 300 and 10 per log, 16 logs give 460 s, which is 9200 ticks at speed 1.
     */
    public static int burnTicks(int logs) {
        var base = ServerConfig.MOUND_BURN_BASE.get();
        var each = ServerConfig.MOUND_BURN_PER_LOG.get();
        return Math.max(20, (base + each * logs) * 20 / speed());
    }

    // Charring model: logs char progressively between 4% and 84% of the burn; past the full burn
    // they turn to ash, all of them by 140%.
    static int charred(float p, int n) {
        // Example: p=0.5, n=20 gives (0.46/0.8)*20 = 11.5, so 11 logs are charred. Every log is
        // charred from p=0.84 on.
        return (int) Math.floor(n * Mth.clamp((p - 0.04f) / 0.8f, 0f, 1f));
    }

    static int ash(float p, int n) {
        // Zero up to the full burn, then rising linearly to n at p=1.4, and never more than the
        // charred count. Example: p=1.2, n=20 gives 0.2/0.4*20 = 10 ash.
        return p <= 1f ? 0 : Math.min(charred(p, n), (int) Math.floor((p - 1f) / 0.4f * n));
    }

    /**
     * The cast relies on this entity sitting on a CharcoalMoundBlock, whose size sets the
     * capacity.
     */
    private CharcoalMoundBlock block() {
        return (CharcoalMoundBlock) getBlockState().getBlock();
    }

    private int capacity() {
        return block().size().capacity;
    }

    public int logCount() {
        var n = 0;
        for (var s : logs) n += s.getCount();
        return n;
    }

    private MoundPhase phase() {
        return getBlockState().getValue(CharcoalMoundBlock.PHASE);
    }

    /**
     * Flag 3 notifies neighbours and sends the new state to clients, and that state is what
     * clientTick reads. setChanged runs even without a level, so the data is still marked for
     * saving.
     */
    private void setPhase(MoundPhase phase, int smoke) {
        if (level != null)
            level.setBlock(worldPosition,
                    getBlockState().setValue(CharcoalMoundBlock.PHASE, phase)
                            .setValue(CharcoalMoundBlock.SMOKE, smoke), Block.UPDATE_ALL);
        setChanged();
    }

    /**
     * Returns 0 before lighting so an unset total never divides by zero.
     */
    private float progress() {
        return burnTotal <= 0 ? 0f : (float) burn / burnTotal;
    }

    // --- building ---

    /** Add logs; sneak takes the whole stack, a plain click just one. */
    public void addLogs(ItemStack stack, Player player) {
        var phase = phase();
        var room = capacity() - logCount();
        // Logs can only go in before lighting and while there is room; later phases ignore the
        // click.
        if ((phase != MoundPhase.EMPTY && phase != MoundPhase.LOADED) || room <= 0) return;

        // Sneaking offers the whole held stack, but the count is still capped by the remaining
        // room.
        var n = Math.min(room, player.isShiftKeyDown() ? stack.getCount() : 1);
        var put = stack.copyWithCount(n);
        var merged = false;
        // Merging into an existing stack with the same item and components keeps one entry per log
        // kind.
        for (var s : logs)
            if (ItemStack.isSameItemSameComponents(s, put)) {
                s.grow(n);
                merged = true;
                break;
            }
        if (!merged) logs.add(put);
        // Creative players keep their logs.
        if (!player.getAbilities().instabuild) stack.shrink(n);
        level.playSound(null, worldPosition, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.8f, 0.9f);
        // The first log moves EMPTY to LOADED, which light requires.
        if (phase == MoundPhase.EMPTY) setPhase(MoundPhase.LOADED, 0);
        setChanged();
        // Pushes the new log list to clients through getUpdateTag.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    // --- charring ---

    /** Light the pile: flint and steel, a fire charge, or any other item (which is not used up). */
    public void light(ItemStack stack, Player player, InteractionHand hand) {
        // Only a LOADED pile can be lit; any other item also lights it, with a softer sound and
        // without being used up.
        if (phase() != MoundPhase.LOADED) return;
        if (stack.is(Items.FLINT_AND_STEEL)) {
            stack.hurtAndBreak(1, player, hand.asEquipmentSlot());
            level.playSound(null, worldPosition, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 1f, 1f);
        } else if (stack.is(Items.FIRE_CHARGE)) {
            stack.consume(1, player);
            level.playSound(null, worldPosition, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 1f, 1f);
        } else {
            level.playSound(null, worldPosition, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.6f, 1.4f);
        }
        level.playSound(null, worldPosition, SoundEvents.ROOTED_DIRT_PLACE, SoundSource.BLOCKS, 1f, 0.8f);
        burn = 0;
        // The burn length is fixed from the log count at this moment; no more logs can be added
        // once the phase leaves LOADED.
        burnTotal = burnTicks(logCount());
        setPhase(MoundPhase.LIT, 0);
    }

    // --- finishing ---

    private int sealedSmoke() {
        // Smoke 1 while the mound is still warm and 0 once cool has reached coolTotal; used
        // whenever the mound enters SEALED.
        return cool < coolTotal ? 1 : 0;
    }

    /** Shovel: smother the pile, rake the embers out, or — once cold — open it and take it out. */
    public void useShovel(ItemStack stack, Player player, InteractionHand hand) {
        switch (phase()) {
            case LIT -> {
                // Smother the burn, grading the charring: complete logs become charcoal, some may
                // have charred into charcoal blocks, the overdone ones are ash — and everything
                // unburnt is wood.
                float p = progress();
                var n = logCount();
                // Example: 20 logs smothered at p=1.2 (smoke 3) give ch=20 and ash=10, so good=10.
                // No block rolls happen, charcoal is 10*4=40 at a yield of 4, and wood is 0.
                var ch = charred(p, n); // complete chars
                var good = ch - ash(p, n); // durable chars (overdone ones are ash)
                // Blocks are only rolled when smothered at the blue-smoke stage (smoke 2).
                blocks = 0;
                // Smoke 2 only holds while 0.85 ≤ p ≤ 1, and each durable log gets its own
                // independent roll.
                if (getBlockState().getValue(CharcoalMoundBlock.SMOKE) == 2)
                    for (var i = 0; i < good; i++)
                        if (level.getRandom().nextDouble() < blockChance()) blocks++;
                yieldPerLog = perLog();
                // A log that became a block gives no loose charcoal.
                charcoal = (good - blocks) * yieldPerLog;
                // Only logs that never charred come back as wood; ash logs simply vanish from the
                // counts.
                wood = n - ch;
                coolTotal = burnTotal / 3; // a third as long to cool as the burn was
                cool = 0;
                level.playSound(null, worldPosition, SoundEvents.ROOTED_DIRT_PLACE, SoundSource.BLOCKS, 1f, 1f);
                level.playSound(null, worldPosition, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.4f, 1.2f);
                setPhase(MoundPhase.SEALED, sealedSmoke());
            }
            case SEALED -> {
                level.playSound(null, worldPosition, SoundEvents.ROOTED_DIRT_BREAK, SoundSource.BLOCKS, 1f, 1f);
                // Once cooling is complete the pile opens with no embers and no loss.
                if (cool >= coolTotal) {
                    // Cold material — the lid cracks open.
                    setPhase(MoundPhase.OPEN, 0);
                } else {
                    // Still glowing — rake out the embers, oxygen reignites them.
                    // Half the charcoal (rounded up) catches fire.
                    burning = (charcoal + 1) / 2;
                    // The embers burn for 60 ticks unless the pile is sealed again first.
                    hotTicks = 60;
                    level.playSound(null, worldPosition, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.8f, 0.8f);
                    // SMOKE 3 in OPEN is the signal that makes clientTick draw flames at the
                    // mouth.
                    setPhase(MoundPhase.OPEN, 3);
                }
            }
            case OPEN -> {
                // Resealing while the embers still burn cancels the loss: burning is cleared,
                // charcoal is kept, and cooling resumes from its saved progress.
                if (hotTicks > 0) { // raked coals still burning — seal them back in
                    hotTicks = 0;
                    burning = 0;
                    level.playSound(null, worldPosition, SoundEvents.ROOTED_DIRT_PLACE, SoundSource.BLOCKS, 1f, 1f);
                    setPhase(MoundPhase.SEALED, sealedSmoke());
                } else {
                    // Returns early because the shovel is already damaged here; without the return
                    // it would be damaged twice.
                    takeQuarter(player);
                    if (!player.getAbilities().instabuild)
                        stack.hurtAndBreak(1, player, hand.asEquipmentSlot());
                    return;
                }
            }
            default -> {
                return;
            }
        }
        // A shared durability cost for smothering, opening and resealing.
        if (!player.getAbilities().instabuild)
            stack.hurtAndBreak(1, player, hand.asEquipmentSlot());
    }

    /** Rake out a quarter of the contents, in order: charcoal, charcoal blocks, then the wood. */
    private void takeQuarter(Player player) {
        // Computed once from the total at the first rake and kept until reset, so four rakes empty
        // the pile. Example: 40 charcoal and 3 wood give (43+3)/4 = 11, and the rakes take 11, 11,
        // 11, then 7 charcoal plus 3 wood.
        if (takeChunk <= 0) takeChunk = Math.max(1, (charcoal + blocks + wood + 3) / 4);
        var left = takeChunk;
        var c = Math.min(left, charcoal);
        if (c > 0) {
            give(player, new ItemStack(Items.CHARCOAL, c));
            charcoal -= c;
            left -= c;
        }
        var b = Math.min(left, blocks);
        if (b > 0) {
            give(player, new ItemStack(ModRegistries.CHARCOAL_BLOCK_ITEM.get(), b));
            blocks -= b;
            left -= b;
        }
        var w = Math.min(left, wood);
        if (w > 0) {
            // takeWood copies from the front of the list and removeWood then strips the same count
            // from the front, so the stacks handed out match the ones removed.
            for (var s : takeWood(w)) give(player, s);
            removeWood(w);
            wood -= w;
        }
        level.playSound(null, worldPosition, SoundEvents.ROOTED_DIRT_HIT, SoundSource.BLOCKS, 0.8f, 1f);
        level.playSound(null, worldPosition, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.3f, 1f);
        // Once everything is taken, the counters are cleared and the mound returns to EMPTY for
        // reuse.
        if (charcoal <= 0 && blocks <= 0 && wood <= 0) {
            reset();
            setPhase(MoundPhase.EMPTY, 0);
        } else {
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Un-charred logs leave the pile; strip them from the stacks. */
    private void removeWood(int n) {
        // Works through the stacks front to back and drops each one as it runs out.
        while (n > 0 && !logs.isEmpty()) {
            var s = logs.get(0);
            var k = Math.min(n, s.getCount());
            s.shrink(k);
            n -= k;
            if (s.isEmpty()) logs.remove(0);
        }
    }

    private static void give(Player player, ItemStack stack) {
        while (!stack.isEmpty()) {
            // Splitting into max-size parts means a large count such as 100 charcoal is placed as
            // valid stacks.
            var part = stack.split(stack.getMaxStackSize());
            player.getInventory().placeItemBackInInventory(part, Prediction.SERVER_ONLY);
        }
    }

    /**
     * Copies only and leaves logs unchanged; callers that hand out wood must remove it separately.
     */
    private List<ItemStack> takeWood(int n) {
        var out = new ArrayList<ItemStack>();
        for (var s : logs) {
            if (n <= 0) break;
            var k = Math.min(n, s.getCount());
            out.add(s.copyWithCount(k));
            n -= k;
        }
        return out;
    }

    /**
     * yieldPerLog is left as it is because the next smothering assigns it again.
     */
    private void reset() {
        logs.clear();
        takeChunk = 0;
        blocks = 0;
        burning = hotTicks = 0;
        wood = charcoal = coolTotal = cool = burnTotal = burn = 0;
        setChanged();
    }

    // --- breaking ---

    /** Drop the contents when the block is removed on the server. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Runs only on the server, so the contents are spilled once.
        if (level != null && !level.isClientSide()) dropContents(level, pos);
    }

    /** Spill the pile's contents at the given position. */
    void dropContents(Level level, BlockPos pos) {
        var out = new ArrayList<ItemStack>();
        switch (phase()) {
            // A lit pile is graded on the spot the same way smothering does it, but without block
            // rolls; ash is lost.
            case LIT -> {
                float p = progress();
                var n = logCount();
                var ch = charred(p, n);
                out.add(new ItemStack(Items.CHARCOAL, (ch - ash(p, n)) * perLog())); // ash is lost
                out.addAll(takeWood(n - ch));
            }
            // Before lighting the raw log stacks come back unchanged.
            case EMPTY, LOADED -> out.addAll(logs);
            default -> {
                // Covers SEALED and OPEN. burning is only non-zero while raked embers are still
                // alight, so only those are subtracted.
                out.add(new ItemStack(Items.CHARCOAL, charcoal - burning)); // embers burn up
                out.add(new ItemStack(ModRegistries.CHARCOAL_BLOCK_ITEM.get(), blocks));
                out.addAll(takeWood(wood));
            }
        }
        // Empty stacks, such as zero charcoal, are skipped by the loop; larger counts are split
        // into max-size stacks.
        for (var s : out)
            while (!s.isEmpty())
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5,
                        s.split(s.getMaxStackSize()));
        // Clearing the logs after spilling means a later drop or save cannot return the same logs
        // again.
        logs.clear();
    }

    // --- simulation ---

    public static void serverTick(Level level, BlockPos pos, BlockState state, CharcoalMoundBlockEntity be) {
        // Once a second the block checks and patches its parts; if that fails, this tick is skipped.
        if (level.getGameTime() % 20 == 0
                && state.getBlock() instanceof CharcoalMoundBlock mound
                && !mound.repairParts(level, pos, state)) return;
        switch (state.getValue(CharcoalMoundBlock.PHASE)) {
            case LIT -> {
                // Progress is worked out after the increment, so the tick that reaches 140% wipes
                // the pile at once.
                be.burn++;
                var p = be.progress();
                // At 140% everything has burnt to ash: the pile is lost.
                if (p >= 1.4f) {
                    be.reset();
                    level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1f, 0.8f);
                    be.setPhase(MoundPhase.EMPTY, 0);
                    return;
                }
                // White smoke at first, yellow from 35%, blue from 85% up to the full burn,
                // and flames once it overburns.
                var smoke = p < 0.35f ? 0 : p < 0.85f ? 1 : p <= 1f ? 2 : 3;
                // The block state is only rewritten when the smoke changes; otherwise the entity
                // is marked for saving every 20 ticks, which keeps block updates rare.
                if (smoke != state.getValue(CharcoalMoundBlock.SMOKE)) be.setPhase(MoundPhase.LIT, smoke);
                else if (be.burn % 20 == 0) be.setChanged();
            }
            case SEALED -> {
                // Cooling; rain on the mound doubles the pace when rain fire is enabled.
                if (be.cool < be.coolTotal) {
                    // Rain adds a step of 2, and the step is capped at coolTotal so the equality
                    // check below is hit exactly.
                    be.cool = Math.min(be.coolTotal,
                            be.cool + (RainFire.enabled() && level.isRaining()
                                    && level.isRainingAt(pos.above(2)) ? 2 : 1));
                    if (be.cool == be.coolTotal) {
                        // Cold: the vapour stops.
                        be.setPhase(MoundPhase.SEALED, 0);
                    } else if (be.cool % 20 == 0)
                        be.setChanged();
                } else if (state.getValue(CharcoalMoundBlock.SMOKE) != 0) // cold: no vapour
                    be.setPhase(MoundPhase.SEALED, 0);
            }
            case OPEN -> {
                // The pre-decrement means only the tick that reaches zero burns the embers;
                // resealing sets hotTicks to 0 first, which skips this.
                if (be.hotTicks > 0 && --be.hotTicks == 0) {
                    be.charcoal -= be.burning; // the raked embers burn up
                    be.burning = 0;
                    level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.8f, 1f);
                    be.setPhase(MoundPhase.OPEN, 0);
                }
            }
            default -> {
            }
        }
    }

    // --- client effects ---

    public static void clientTick(Level level, BlockPos pos, BlockState state, CharcoalMoundBlockEntity be) {
        // Reads only the block state and the block's geometry and changes no counters, so it runs
        // the same on every client.
        var random = level.getRandom();
        var block = be.block();
        var facing = state.getValue(CharcoalMoundBlock.FACING);
        var smoke = state.getValue(CharcoalMoundBlock.SMOKE);
        var large = block.size() == CharcoalMoundBlock.Size.LARGE;
        switch (state.getValue(CharcoalMoundBlock.PHASE)) {
            case LIT -> {
                // Smoke rising from the chimney: thick at first, thinning and changing colour
                // (white > yellow > blue) as the charring advances.
                var c = block.chimney(pos, facing);
                // The per-tick chance of a smoke puff falls as the charring advances and is scaled
                // by 1.3 on the large mound.
                var rate = (switch (smoke) {
                    case 0 -> 0.55f;
                    case 1 -> 0.4f;
                    case 2 -> 0.2f;
                    default -> 0.08f;
                }) * (large ? 1.3f : 1f);
                var particleType = switch (smoke) {
                    case 0 -> ModRegistries.MOUND_SMOKE_WHITE.get();
                    case 1 -> ModRegistries.MOUND_SMOKE_YELLOW.get();
                    default -> ModRegistries.MOUND_SMOKE_BLUE.get();
                };
                if (random.nextFloat() < rate)
                    level.addAlwaysVisibleParticle(particleType, true,
                            c.x + (random.nextDouble() - 0.5) * 0.15, c.y + 0.05,
                            c.z + (random.nextDouble() - 0.5) * 0.15, 0, 0.05 + random.nextDouble() * 0.02, 0);
                if (smoke == 3) {
                    // Overburning: flames at the chimney and the sound of fire.
                    if (random.nextFloat() < 0.5f)
                        level.addParticle(ParticleTypes.FLAME,
                                c.x + (random.nextDouble() - 0.5) * 0.15, c.y,
                                c.z + (random.nextDouble() - 0.5) * 0.15, 0, 0.03, 0);
                    if (random.nextFloat() < 0.02f)
                        level.playLocalSound(c.x, c.y, c.z, SoundEvents.FIRE_AMBIENT, SoundSource.BLOCKS,
                                0.7f, 1f, false);
                } else if (random.nextFloat() < 0.01f)
                    level.playLocalSound(c.x, c.y, c.z, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS,
                            0.5f, 0.8f, false);
            }
            case SEALED -> {
                // Vapour only appears while the sealed mound is still cooling (smoke 1).
                if (smoke == 1 && random.nextFloat() < 0.1f) {
                    var t = block.randomTop(pos, facing, random);
                    level.addParticle(ModRegistries.MOUND_VAPOR.get(), t.x, t.y + 0.02, t.z, 0, 0.02, 0);
                }
            }
            case OPEN -> {
                // Smoke 3 while OPEN marks raked embers that are still burning.
                if (smoke == 3) {
                    // Raked open: fire and smoke at the mouth.
                    var m = block.mouth(pos, facing);
                    var spread = large ? 0.5 : 0.3;
                    if (random.nextFloat() < 0.6f)
                        level.addParticle(ParticleTypes.FLAME,
                                m.x + (random.nextDouble() - 0.5) * spread, m.y + (random.nextDouble() - 0.5) * 0.3,
                                m.z + (random.nextDouble() - 0.5) * spread, 0, 0.02, 0);
                    if (random.nextFloat() < 0.3f)
                        level.addParticle(ParticleTypes.LARGE_SMOKE, m.x, m.y + 0.2, m.z, 0, 0.04, 0);
                }
            }
            default -> {
            }
        }
    }

    // --- access ---

    public List<ItemStack> logs() {
        // The list itself cannot be changed through this view, but the stacks in it are the live
        // ones.
        return Collections.unmodifiableList(logs);
    }

    public int charcoalCount() {
        return charcoal;
    }

    public int charredLogs() {
        // Rounds charcoal up to whole logs and adds one per block; the floor of 1 prevents
        // division by zero. Example: 38 charcoal at 4 gives 10 logs, plus any blocks.
        var k = Math.max(1, yieldPerLog);
        return (charcoal + k - 1) / k + blocks;
    }

    public int woodCount() {
        return wood;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved data, counters included, so clients can display the contents.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        var list = tag.list("Logs", ItemStack.CODEC);
        // Empty stacks are skipped so they are not written to the list.
        for (var s : logs) if (!s.isEmpty()) list.add(s);
        tag.putInt("Burn", burn);
        tag.putInt("BurnTotal", burnTotal);
        tag.putInt("Cool", cool);
        tag.putInt("CoolTotal", coolTotal);
        tag.putInt("Charcoal", charcoal);
        tag.putInt("Wood", wood);
        tag.putInt("Blocks", blocks);
        tag.putInt("YieldPerLog", yieldPerLog);
        tag.putInt("TakeChunk", takeChunk);
        tag.putInt("HotTicks", hotTicks);
        tag.putInt("Burning", burning);
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        logs.clear();
        tag.listOrEmpty("Logs", ItemStack.CODEC).forEach(logs::add);
        burn = tag.getIntOr("Burn", 0);
        burnTotal = tag.getIntOr("BurnTotal", 0);
        cool = tag.getIntOr("Cool", 0);
        coolTotal = tag.getIntOr("CoolTotal", 0);
        charcoal = tag.getIntOr("Charcoal", 0);
        wood = tag.getIntOr("Wood", 0);
        blocks = tag.getIntOr("Blocks", 0);
        // When the key is missing, the default rate is used rather than 0, so charredLogs still
        // converts correctly.
        yieldPerLog = tag.getIntOr("YieldPerLog", DEFAULT_PER_LOG);
        takeChunk = tag.getIntOr("TakeChunk", 0);
        hotTicks = tag.getIntOr("HotTicks", 0);
        burning = tag.getIntOr("Burning", 0);
    }
}
