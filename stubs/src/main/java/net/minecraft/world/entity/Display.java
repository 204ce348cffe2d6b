// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.Display): plain state, no game mechanics.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

/** Display entities: state only. */
public abstract class Display extends Entity {
    public Display(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    /** Text display; its text is set through NBT key "text" (component JSON), as in vanilla. */
    public static class TextDisplay extends Display {
        public static final String TAG_TEXT = "text";
        public static final String TAG_LINE_WIDTH = "line_width";
        private Component text = Component.literal("");
        private int lineWidth = 200;

        public TextDisplay(EntityType<?> entityType, Level level) {
            super(entityType, level);
        }

        private void setText(Component text) { this.text = text; }

        /**
         * Only line_width and text are kept here; vanilla also saves the display transform,
         * billboard, brightness, opacity, background and text style flags.
         */
        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.contains(TAG_LINE_WIDTH)) lineWidth = tag.getInt(TAG_LINE_WIDTH);
            if (tag.contains(TAG_TEXT)) setText(componentFromJson(tag.getString(TAG_TEXT)));
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            tag.putString(TAG_TEXT, componentToJson(text));
            tag.putInt(TAG_LINE_WIDTH, lineWidth);
        }
    }
}
