/*
 * Parses one space-separated line into a node holding a lookup key, a numeric threshold, pass and
 * fail child indices and an optional integer result.
 */
package cn.briletia.martin.service.onroad;

public class DecisionNode {
    private String key;
    private double threshold;
    private int passIndex;
    private int failIndex;
    private int result;

    public DecisionNode(String line) {
        String[] tokens = line.split(" "); //key, threshold, passIndex, failIndex, result
        this.key = tokens[0];
        threshold = Double.parseDouble(tokens[1]);
        passIndex = Integer.valueOf(tokens[2]);
        failIndex = Integer.valueOf(tokens[3]);
        // The fifth token is optional; when it is missing or empty, result stays 0, so "a 2.5 1 2"
        // gives result 0.
        if (tokens.length > 4 && tokens[4].length() > 0) {
            result = Integer.parseInt(tokens[4]);
        }
    }

    public String getKey() {
        return key;
    }

    public int getPassIndex() {
        return passIndex;
    }

    public int getResult() {
        return result;
    }

    public double getThreshold() {
        return threshold;
    }

    public int getFailIndex() {
        return failIndex;
    }

    /**
     * Only a node whose pass and fail indices are both negative ends a walk.
     */
    public boolean isLeaf() {
        return passIndex < 0 && failIndex < 0;
    }
}
