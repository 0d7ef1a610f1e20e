/*
 * Displays a window with the current heap figures and a bar chart of the last 120 used-heap
 * samples. A Swing timer calls sample once a second, but only while setVisible(true) is in force.
 * Each sample shifts the history left, stores the newest value, updates the label and repaints the
 * chart.
 */
package be.cyritec.swing.component.monitor;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Shows the heap that the program uses and its history, sampled every second while shown.
 */
public class MemoryUsageAndHistoryMonitor extends JFrame {

    /** The used heap of the last samples, the newest last. */
    private final long[] history = new long[120];
    private final JLabel figures = new JLabel();
    private final Timer timer = new Timer(1000, e -> sample());

    public MemoryUsageAndHistoryMonitor() {
        super("Memory");
        add(figures, BorderLayout.NORTH);
        add(new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                for (int i = 0; i < history.length; i++) {
                    // The scale is the current total heap, computed in long arithmetic before the
                    // cast; for example, 100 MB used of 200 MB total in a 200-pixel panel gives a
                    // bar 100 pixels high.
                    int height = (int) (history[i] * getHeight() / Runtime.getRuntime().totalMemory());
                    // Integer division narrows each slot, so one extra pixel of width closes the
                    // gaps between bars.
                    g.fillRect(i * getWidth() / history.length, getHeight() - height, getWidth() / history.length + 1, height);
                }
            }
        });
        setSize(360, 220);
        // Takes one sample at once, so the label has text before the timer first fires.
        sample();
    }

    private void sample() {
        Runtime runtime = Runtime.getRuntime();
        // Dropping the oldest sample keeps the array at 120 entries.
        System.arraycopy(history, 1, history, 0, history.length - 1);
        history[history.length - 1] = runtime.totalMemory() - runtime.freeMemory();
        // Shifting right by 20 turns bytes into whole megabytes; for example, 3,145,728 becomes 3.
        figures.setText(String.format("Used %d MB, total %d MB, maximum %d MB", history[history.length - 1] >> 20, runtime.totalMemory() >> 20, runtime.maxMemory() >> 20));
        repaint();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            timer.start();
        } else {
            timer.stop();
        }
        super.setVisible(visible);
    }
}
