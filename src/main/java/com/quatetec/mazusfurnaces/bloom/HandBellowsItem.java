/*
 * Provides a held bellows item with 64 uses and a static pump routine for one hand pump into the
 * furnace at a given lower position. The routine stops on cooldown, hands the client an early
 * success, and refuses without a tuyere. It then pumps a clay bloomery or charge furnace block
 * entity at the hand tier. Only after a furnace is found does it set the cooldown, spend
 * durability and play sound and particles.
 */
package com.quatetec.mazusfurnaces.bloom;

import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Held bellows. Every pump spends one use of the bellows' durability.
 */
public class HandBellowsItem extends Item {

    /**
     * The number of pumps a new bellows gives before it breaks.
     */
    public static final int DURABILITY = 64;

    public HandBellowsItem(Properties properties) {
        super(properties.durability(DURABILITY));
    }

    /**
     * One hand pump into the clay bloomery or charge furnace at {@code lower}.
     * Each pump puts the stack on cooldown and spends one use of durability.
     */
    public static InteractionResult pump(ItemStack stack, Level level, BlockPos lower, Player player,
            InteractionHand hand, BlockHitResult hit, boolean tuyere) {
        // While the stack is cooling down a click is taken up but does nothing, so it spends no
        // durability.
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.CONSUME;
        }
        // The client returns before the tuyere and furnace checks, which run only on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Without a tuyere the player sees a message and the bellows spends neither cooldown nor
        // durability.
        if (!tuyere) {
            player.sendOverlayMessage(
                    Component.translatable("message.mazusfurnaces.clay_bloomery.no_tuyere"));
            return InteractionResult.CONSUME;
        }
        boolean lit;
        // The lit flag is read after the pump, so the flame particles show the state that results
        // from this pump.
        if (level.getBlockEntity(lower) instanceof ClayBloomeryBlockEntity bloomery) {
            bloomery.pump(BellowsTier.HAND);
            lit = bloomery.isBurning();
        } else if (level.getBlockEntity(lower) instanceof ChargeFurnaceBlockEntity stone) {
            stone.pump(BellowsTier.HAND);
            lit = stone.isLit();
        } else {
            // No furnace block entity at lower means no cooldown and no durability spent.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The cooldown length comes from the hand tier, which paces how often a player can pump.
        player.getCooldowns().addCooldown(stack, BellowsTier.HAND.ticks());
        // Durability is taken from the slot of the hand that used the item, so an off-hand bellows
        // wears its own stack.
        stack.hurtAndBreak(1, player,
                hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);

        // The pitch varies randomly between 1.15 and 1.25.
        level.playSound(null, lower, ModRegistries.BELLOWS_PUMP.get(), SoundSource.PLAYERS,
                0.45F, 1.15F + level.getRandom().nextFloat() * 0.1F);
        if (level instanceof ServerLevel server) {
            Vec3 at = hit.getLocation();
            server.sendParticles(ParticleTypes.POOF, at.x, at.y, at.z, 2, 0.04, 0.04, 0.04, 0.01);
            if (lit) {
                // The flames rise at the centre of the block above lower, 1.5 blocks above its
                // base corner.
                server.sendParticles(ParticleTypes.FLAME, lower.getX() + 0.5, lower.getY() + 1.5,
                        lower.getZ() + 0.5, 4, 0.08, 0.05, 0.08, 0.03);
            }
        }
        return InteractionResult.CONSUME;
    }
}
