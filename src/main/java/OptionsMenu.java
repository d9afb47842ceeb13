/**
 * The main menu (state 3). Item 2 is the sound item, whose label paint reads.
 */
final class OptionsMenu {

    /**
     * Static and toggled by fire on item 2; while it is off, left and right do not change volume.
     */
    static boolean soundOn = true;
    /**
     * Music volume, 0 to 5; the players take 20 times it.
     */
    static int volume = 3;

    final String[] items = { "New Game", "Instructions", "Sound On", "Statistics", "Exit" };
    int selectedIndex;
    /**
     * Only mode 0 reacts to keys.
     */
    private byte mode;
    private GameController controller;

    final void setController(final GameController controller) {
        this.controller = controller;
    }

    /**
     * Mode 0 is the main menu; a new mode starts from the first item.
     */
    final void setMode(final byte mode) {
        this.mode = mode;
        this.selectedIndex = 0;
    }

    final void handleKey(final int key) {
        if (this.mode != 0) {
            return;
        }
        final BoxingCanvas canvas = this.controller.canvas;
        switch (key) {
            case 2:
            case 11: {
                // Adding length - 1 wraps upward, so item 0 moves to item 4.
                this.selectedIndex = (this.selectedIndex + this.items.length - 1) % this.items.length;
                break;
            }
            case 8:
            case 12: {
                this.selectedIndex = (this.selectedIndex + 1) % this.items.length;
                break;
            }
            case 4:
            case 13: {
                // Volume stays within 0 to 5; for example, left on "Sound On" moves 3 to 2.
                if (this.selectedIndex == 2 && soundOn && volume > 0) {
                    --volume;
                }
                break;
            }
            case 6:
            case 14: {
                if (this.selectedIndex == 2 && soundOn && volume < 5) {
                    ++volume;
                }
                break;
            }
            case 5:
            case 10: {
                switch (this.selectedIndex) {
                    case 0: {
                        // Message 0 is wrapped before state 12 shows it.
                        canvas.messageBox.setMessage(0);
                        canvas.changeScreen(3, 12);
                        break;
                    }
                    case 1: {
                        canvas.changeScreen(3, 13);
                        break;
                    }
                    case 2: {
                        soundOn = !soundOn;
                        this.items[2] = soundOn ? "Sound On" : "Sound Off";
                        if (!soundOn) {
                            // Turning sound off stops music at once; turning it on does not start
                            // it here.
                            canvas.stopMusic();
                        }
                        break;
                    }
                    case 3: {
                        canvas.changeScreen(3, 27);
                        break;
                    }
                    default: {
                        // The default case covers item 4, Exit.
                        this.controller.exit();
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
