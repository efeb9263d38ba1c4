/*
 * Builds a binary decision tree from newline-separated node lines, storing nodes in line order so
 * that child indices address lines, with the first line as root; classify walks from the root to a
 * leaf and returns that leaf's result.
 */
package cn.briletia.martin.service.onroad;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DecisionTree {
    private List<DecisionNode> nodes = new ArrayList<>();
    private DecisionNode root;

    public DecisionTree(String context) {
        String[] contextLines = context.split("\n");
        for (String l : contextLines) {
            DecisionNode newNode = new DecisionNode(l);
            if (root == null) {
                root = newNode;
            }
            nodes.add(newNode);
        }
    }

    /**
     * A negative index means no child and yields null.
     */
    private DecisionNode getPassChild(DecisionNode node) {
        if (node.getPassIndex() >= 0) {
            return nodes.get(node.getPassIndex());
        }
        return null;
    }

    private DecisionNode getFailChild(DecisionNode node) {
        if (node.getFailIndex() >= 0) {
            return nodes.get(node.getFailIndex());
        }
        return null;
    }

    public int classify(Map<String, Double> items) {
        DecisionNode currentNode = root;
        // Every non-leaf node reached needs both children, and items must hold a value for each
        // pass child's key along the path, since that Double is unboxed for the comparison.
        while (!currentNode.isLeaf()) {
            DecisionNode pass = getPassChild(currentNode);
            DecisionNode fail = getFailChild(currentNode);
            // the pass child's key and threshold decide which child is taken
            if (items.get(pass.getKey()) < pass.getThreshold()) {
                currentNode = pass;
            } else {
                currentNode = fail;
            }
        }
        return currentNode.getResult();
    }
}
