package uz.shift.colorpicker;

public final class R {
    public static final class attr {
        public static final int colors=0x7f030062;
        public static final int orientation=0x7f030114;
        public static final int selectedColorIndex = 0x7f030132;
    }
    public static final class id {
        public static final int horizontal = 0x7f080085;
        public static final int vertical = 0x7f080135;
    }
    public static final class styleable{
        public static final int[] LineColorPicker = {
        0x7f030062, 0x7f030114, 0x7f030132
        };
        public static final int LineColorPicker_colors = 0;
        public static final int LineColorPicker_orientation = 1;
        public static final int LineColorPicker_selectedColorIndex = 2;


    }
}
