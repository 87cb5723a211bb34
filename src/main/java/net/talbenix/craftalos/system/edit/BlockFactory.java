/*
 * Supplies the entries of the edit screen's part palette: each nested factory gives a display
 * name, builds a fresh Block for a Machine and composes a description text. The default
 * description builds a throwaway block with no parent and reads its weight and initial endurance
 * into a header, and each factory appends its own escaped text after it. Weapon factories go
 * further: they cast the sample block, derive a reload time from its reload speed and request a
 * sample bullet, then pass all three to an abstract hook that formats power and speed lines.
 */
package net.talbenix.craftalos.system.edit;

import net.talbenix.craftalos.entity.Bullet;
import net.talbenix.craftalos.game.Block;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.game.WeaponBlock;
import net.talbenix.craftalos.game.parts.CameraBlock;
import net.talbenix.craftalos.game.parts.CoreBlock;
import net.talbenix.craftalos.game.parts.DistanceSensorBlock;
import net.talbenix.craftalos.game.parts.FcsBlock;
import net.talbenix.craftalos.game.parts.GrenadeBlock;
import net.talbenix.craftalos.game.parts.HorizontalBlock;
import net.talbenix.craftalos.game.parts.LightSensorBlock;
import net.talbenix.craftalos.game.parts.LinkBlock;
import net.talbenix.craftalos.game.parts.MachineGunBlock;
import net.talbenix.craftalos.game.parts.MotorBlock;
import net.talbenix.craftalos.game.parts.MouseAxisBlock;
import net.talbenix.craftalos.game.parts.NormalBlock;
import net.talbenix.craftalos.game.parts.RailBlock;
import net.talbenix.craftalos.game.parts.RifleBlock;
import net.talbenix.craftalos.game.parts.SpeedSensorBlock;
import net.talbenix.craftalos.game.parts.SuperMotorBlock;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;

interface BlockFactory {
    /**
     * The returned text is both the palette label and the first line of every description built by
     * the default getDescription.
     */
    String getName();

    /**
     * Must accept a null parent, because every getDescription path calls create(null) to get a
     * sample block; each shown implementation constructs a new block per call.
     */
    Block create(Machine parent);

    default String getDescription() {
        // The sample block belongs to no machine and is dropped once its weight and endurance are
        // read, so each getDescription call builds another one.
        Block b = create(null);
        // Adding 0.0 makes the weight a floating value so %.2f accepts it even if getWeight
        // returns an integer type; a boxed Integer would make String.format throw
        // IllegalFormatConversionException. The result is the name, a dashed separator, two
        // labelled values to two decimals, and a trailing newline that later text follows.
        return String.format("%s\n------------------------------------------------------------\n\u91cd\u91cf: %.2f\n\u8010\u4e45\u5024: %.2f\n",
                getName(), b.getWeight() + 0.0, b.getInitialEndurance());
    }

    class NormalBlockFactory implements BlockFactory{
        /**
         * Width and length feed both the name and the single int code passed to NormalBlock.
         */
        private final int width;
        private final int length;

        NormalBlockFactory(int width, int length) {
            this.width = width;
            this.length = length;
        }

        @Override
        public String getName() {
            return "Normal " + width + "x" + length;
        }

        @Override
        public Block create(Machine parent) {
            // Packs the size into one decimal code, with width in the tens and length in the
            // units: 2x3 gives 23. Codes stay distinct only while length is 0 to 9, since 1x12
            // gives 10 + 12 = 22, the same as 2x2.
            return new NormalBlock(width*10 + length);
        }

        @Override
        public String getDescription() {
            // Appends one escaped line after the shared header; HalfBlockFactory appends identical
            // text, so the two descriptions differ only in name and stats.
            return BlockFactory.super.getDescription()
                    +"\n\u6a5f\u4f53\u3092\u4f5c\u308b\u305f\u3081\u306e\u666e\u901a\u306e\u30d6\u30ed\u30c3\u30af";
        }
    }

    class HalfBlockFactory implements BlockFactory{
        /**
         * As in NormalBlockFactory, these two values drive both the name and the packed code.
         */
        private final int width;
        private final int length;

        HalfBlockFactory(int width, int length) {
            this.width = width;
            this.length = length;
        }

        @Override
        public String getName() {
            return "Half " + width + "x" + length;
        }

        @Override
        public Block create(Machine parent) {
            // Shifts width by 2 before packing, so Half 1x2 gives (2 + 1) * 10 + 2 = 32, the same
            // code NormalBlockFactory produces for 3x2; both factories share one code space in
            // NormalBlock.
            return new NormalBlock((2+width)*10 + length);
        }

        @Override
        public String getDescription() {
            return BlockFactory.super.getDescription()
                    +"\n\u6a5f\u4f53\u3092\u4f5c\u308b\u305f\u3081\u306e\u666e\u901a\u306e\u30d6\u30ed\u30c3\u30af";
        }
    }

    class MotorBlockFactory implements BlockFactory{
        @Override
        public String getName() {
            return "MOTOR";
        }

        @Override
        public Block create(Machine parent) {
            // Builds the motor with two null arguments and a fresh Part tied to the same parent,
            // so every motor gets its own Part; for the sample block in getDescription that Part
            // is also built with a null machine.
            return new MotorBlock(parent, null, null, new Part(parent));
        }

        @Override
        public String getDescription() {
            return BlockFactory.super.getDescription()
                    + "\n\u9ec4\u8272\u306e\u9762\u306b\u3064\u3051\u305f\u30d1\u30fc\u30c4\u3092\u56de\u8ee2\u3055\u305b\u308b\u3053\u3068\u304c\u3067\u304d\u308b\n"
                    + "\u30d7\u30ed\u30b0\u30e9\u30e0\u304b\u3089\u96fb\u5727\u3092\u8a2d\u5b9a\u3059\u308b";
        }
    }

    class SuperMotorBlockFactory implements BlockFactory{
        @Override
        public String getName() {
            return "SUPER_MOTOR";
        }

        @Override
        public Block create(Machine parent) {
            // Same construction as MotorBlockFactory but with SuperMotorBlock; its description
            // repeats the motor's two escaped lines after one extra line.
            return new SuperMotorBlock(parent, null, null, new Part(parent));
        }

        @Override
        public String getDescription() {
            return BlockFactory.super.getDescription()
                    + "\n\u56de\u8ee2\u901f\u5ea6\u306e\u901f\u3044\u30e2\u30fc\u30bf\u30fc\n"
                    + "\u9ec4\u8272\u306e\u9762\u306b\u3064\u3051\u305f\u30d1\u30fc\u30c4\u3092\u56de\u8ee2\u3055\u305b\u308b\u3053\u3068\u304c\u3067\u304d\u308b\n"
                    + "\u30d7\u30ed\u30b0\u30e9\u30e0\u304b\u3089\u96fb\u5727\u3092\u8a2d\u5b9a\u3059\u308b";
        }
    }

    class LinkBlockFactory implements BlockFactory{
        @Override
        public String getName() {
            return "LINK";
        }

        @Override
        public Block create(Machine parent) {
            // Does not pass parent on; the NormalBlock, SpeedSensorBlock and CoreBlock factories
            // also build their blocks without the machine.
            return new LinkBlock(null);
        }

        @Override
        public String getDescription() {
            return BlockFactory.super.getDescription()
                    + "\n2\u3064\u306e\u30d1\u30fc\u30c4\u3092\u63a5\u7d9a\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u308b\n"
                    + "\u56de\u8ee2\u306f\u81ea\u7531\u306a\u307e\u307e\u4f4d\u7f6e\u304c\u62d8\u675f\u3055\u308c\u308b";
        }
    }

    class CameraBlockFactory implements BlockFactory{
        @Override
        public String getName() {
            return "CAMERA BLOCK";
        }

        @Override
        public Block create(Machine parent) {
            // The camera, light sensor, distance sensor, mouse axis, horizontal and FCS factories
            // all construct their block from the machine plus a null second argument.
            return new CameraBlock(parent, null);
        }

        @Override
        public String getDescription() {
            return BlockFactory.super.getDescription()
                    + "\n\u7dd1\u306e\u9762\u304c\u30ab\u30e1\u30e9\u306b\u306a\u3063\u3066\u3044\u308b\n"
                    + "\u30d7\u30ed\u30b0\u30e9\u30e0\u30670\u4ee5\u5916\u3092\u8a2d\u5b9a\u3059\u308b\u3068\u30ab\u30e1\u30e9\u304c\u5207\u308a\u66ff\u308f\u308b";
        }
    }

    class LightSensorBlockFactory implements BlockFactory{
        @Override
        public String getName() {
            return "LIGHT SENSOR";
        }

        @Override
        public Block create(Machine parent) {
            return new LightSensorBlock(parent, null);
        }

        @Override
        public String getDescription() {
            return BlockFactory.super.getDescription()
                    + "\n\u7d2b\u306e\u9762\u306e\u5148\u306b\u3042\u308b\u3082\u306e\u306e\u660e\u308b\u3055\u3092\u8abf\u3079\u308b\n"
                    + "\u8272\u304c\u660e\u308b\u3044\u307b\u3069\u5927\u304d\u306a\u5024\u304c\u5f97\u3089\u308c\u308b";
        }
    }

    class DistanceSensorBlockFactory implements BlockFactory{
        @Override
        public String getName() {
            return "DISTANCE SENSOR";
        }

        @Override
        public Block create(Machine parent) {
            return new DistanceSensorBlock(parent, null);
        }

        @Override
        public String getDescription() {
            return BlockFactory.super.getDescription()
                    + "\n\u7d2b\u306e\u9762\u306e\u5148\u306b\u3042\u308b\u3082\u306e\u3078\u306e\u8ddd\u96e2\u3092\u8abf\u3079\u308b";
        }
    }

    class SpeedSensorBlockFactory implements BlockFactory{
        @Override
        public String getName() {
            return "SPEED SENSOR";
        }

        @Override
        public Block create(Machine parent) {
            // Ignores parent, like LinkBlockFactory.
            return new SpeedSensorBlock(null);
        }

        @Override
        public String getDescription() {
            return BlockFactory.super.getDescription()
                    + "\n\u8ef8\u65b9\u5411\u3078\u306e\u30d6\u30ed\u30c3\u30af\u306e\u79fb\u52d5\u901f\u5ea6\u3092\u8abf\u3079\u308b";
        }
    }

    class MouseAxisBlockFactory implements BlockFactory{
        @Override
        public String getName() {
            return "MOUSE AXIS";
        }

        @Override
        public Block create(Machine parent) {
            return new MouseAxisBlock(parent, null);
        }

        @Override
        public String getDescription() {
            return BlockFactory.super.getDescription()
                    + "\n\u30ab\u30e1\u30e9\u304c\u5411\u3044\u3066\u3044\u308b\u65b9\u5411\u3092\u8abf\u3079\u308b\n"
                    + "\u77e2\u5370\u306e\u65b9\u5411\u3068\u306e\u305a\u308c\u304c\u5f97\u3089\u308c\u308b";
        }
    }

    class HorizontalBlockFactory implements BlockFactory{
        @Override
        public String getName() {
            return "HORIZONTAL SENSOR";
        }

        @Override
        public Block create(Machine parent) {
            return new HorizontalBlock(parent, null);
        }

        @Override
        public String getDescription() {
            return BlockFactory.super.getDescription()
                    + "\n\u6a5f\u4f53\u306e\u50be\u304d\u3092\u8abf\u3079\u308b\n"
                    + "\u6c34\u5e73\u306a\u72b6\u614b\u304b\u3089\u306e\u305a\u308c\u304c\u5f97\u3089\u308c\u308b";
        }
    }

    class FcsBlockFactory implements BlockFactory{
        @Override
        public String getName() {
            return "FCS BLOCK";
        }

        @Override
        public Block create(Machine parent) {
            return new FcsBlock(parent, null);
        }

        @Override
        public String getDescription() {
            return BlockFactory.super.getDescription()
                    + "\n\u706b\u5668\u7ba1\u5236\u3092\u884c\u3046\u305f\u3081\u306e\u30d6\u30ed\u30c3\u30af\n"
                    + "\u30d7\u30ed\u30b0\u30e9\u30e0\u30670\u4ee5\u5916\u3092\u8a2d\u5b9a\u3059\u308b\u3068\u5f3e\u9053\u4e88\u6e2c\u7dda\u304c\u8868\u793a\u3055\u308c\u308b";
        }
    }

    class CoreBlockFactory implements BlockFactory{
        @Override
        public String getName() {
            return "CORE BLOCK";
        }

        @Override
        public Block create(Machine parent) {
            // Ignores parent as well, so the core block never receives the machine from this
            // factory.
            return new CoreBlock(null);
        }

        @Override
        public String getDescription() {
            return BlockFactory.super.getDescription()
                    + "\n\u6a5f\u4f53\u306e\u30b3\u30a2\u3068\u306a\u308b\u30d6\u30ed\u30c3\u30af\n"
                    + "\u3061\u3087\u3046\u30691\u3064\u4f7f\u3046\u5fc5\u8981\u304c\u3042\u308b";
        }
    }

    /**
     * Base for the four weapon factories; subclasses supply only the name, create and the
     * stat-formatting hook, while this class builds the shared sample values.
     */
    abstract class WeaponFactory implements BlockFactory{

        @Override
        public String getDescription() {
            // Every subclass's create must return a WeaponBlock or this cast throws
            // ClassCastException; the sample again has a null machine.
            WeaponBlock weapon = (WeaponBlock) create(null);
            // Turns reload speed into a reload time: a reload speed of 0.01 gives 1 / (60 * 0.01)
            // ≈ 1.67. A reload speed of 0 yields Infinity under double arithmetic instead of an
            // exception, and %.2f prints it as Infinity.
            double reload = 1.0 / (60.0 * weapon.getReloadSpeed());
            return BlockFactory.super.getDescription()
                    + getDescription(weapon, weapon.getBullet(Vector.ZERO, new MutVector().set(weapon.getSpeed(), 0, 0)), reload);
        }

        /**
         * Receives the sample block, the sample bullet and the reload time computed above, and
         * returns the lines placed after the header.
         */
        protected abstract String getDescription(WeaponBlock block, Bullet bullet, double reload);
    }

    class RifleBlockFactory extends WeaponFactory{
        /**
         * Length goes into both the name suffix (RIFLE_3 for 3) and the RifleBlock constructor.
         */
        private final int length;

        RifleBlockFactory(int length) {
            this.length = length;
        }

        @Override
        public String getName() {
            return "RIFLE_" + length;
        }

        @Override
        public Block create(Machine parent) {
            return new RifleBlock(parent, null, length);
        }

        @Override
        protected String getDescription(WeaponBlock block, Bullet bullet, double reload) {
            // Power is the sample bullet's kinetic energy times 1.5, the same formula
            // MachineGunBlockFactory and RailBlockFactory use, so the shown power follows bullet
            // energy.
            return String.format("\u5a01\u529b: %.2f\n\u30ea\u30ed\u30fc\u30c9: %.2f\n\u5f3e\u901f: %.2f\n", bullet.getKineticEnergy() * 1.5, reload, bullet.getSpeed().getSize())
                    + "\n\u6a19\u6e96\u7684\u306a\u6b66\u5668";
        }
    }

    class MachineGunBlockFactory extends WeaponFactory{
        /**
         * Length sets the name suffix and is passed to MachineGunBlock.
         */
        private final int length;

        MachineGunBlockFactory(int length) {
            this.length = length;
        }

        @Override
        public String getName() {
            return "MACHINE_GUN_" + length;
        }

        @Override
        public Block create(Machine parent) {
            return new MachineGunBlock(parent, null, length);
        }

        @Override
        protected String getDescription(WeaponBlock block, Bullet bullet, double reload) {
            // The magazine line is written from the literal 30, not read from the block, so it
            // does not follow any change to the block.
            return String.format("\u5a01\u529b: %.2f\n\u30ea\u30ed\u30fc\u30c9: %.2f\n\u5f3e\u901f: %.2f\n\u30de\u30ac\u30b8\u30f3: %d\n", bullet.getKineticEnergy() * 1.5, reload, bullet.getSpeed().getSize(), 30)
                    + "\n\u9023\u5c04\u529b\u306e\u9ad8\u3044\u6b66\u5668";
        }
    }

    class GrenadeBlockFactory extends WeaponFactory{
        /**
         * Length sets the name suffix and is passed to GrenadeBlock.
         */
        private final int length;

        GrenadeBlockFactory(int length) {
            this.length = length;
        }

        @Override
        public String getName() {
            return "GRENADE_" + length;
        }

        @Override
        public Block create(Machine parent) {
            return new GrenadeBlock(parent, null, length);
        }

        @Override
        protected String getDescription(WeaponBlock block, Bullet bullet, double reload) {
            // Power is fixed at 20 * 3.0 = 60.00 regardless of length or bullet; the bullet
            // contributes only its speed.
            return String.format("\u5a01\u529b: %.2f\n\u30ea\u30ed\u30fc\u30c9: %.2f\n\u5f3e\u901f: %.2f\n", 20 * 3.0, reload, bullet.getSpeed().getSize())
                    + "\n\u7206\u767a\u3059\u308b\u6b66\u5668";
        }
    }

    class RailBlockFactory extends WeaponFactory{
        /**
         * Length sets the name suffix and is passed to RailBlock.
         */
        private final int length;

        RailBlockFactory(int length) {
            this.length = length;
        }

        @Override
        public String getName() {
            return "RAIL_" + length;
        }

        @Override
        public Block create(Machine parent) {
            return new RailBlock(parent, null, length);
        }

        @Override
        protected String getDescription(WeaponBlock block, Bullet bullet, double reload) {
            // Same three values and formulas as RifleBlockFactory; only the final escaped line
            // differs.
            return String.format("\u5a01\u529b: %.2f\n\u30ea\u30ed\u30fc\u30c9: %.2f\n\u5f3e\u901f: %.2f\n", bullet.getKineticEnergy() * 1.5, reload, bullet.getSpeed().getSize())
                    + "\n\u5f3e\u901f\u306e\u901f\u3044\u6b66\u5668";
        }
    }
}
