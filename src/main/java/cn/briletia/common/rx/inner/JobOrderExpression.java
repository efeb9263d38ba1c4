/*
 * Turns an order expression over job letters into a single RxJava Observable. The constructor
 * strips whitespace and validates the tokens, throwing IllegalStateException on bad input.
 * getPostfix converts the tokens once to postfix using an operator stack. toObservable evaluates
 * that postfix over the given jobs, pairing operands with merge or concat and putting every
 * combined node on RxExecutor's scheduler. validate and toPostfix share the operatorStack field,
 * and each clears it before use.
 */
package cn.briletia.common.rx.inner;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import rx.Observable;
import rx.functions.Func1;

/**
 * JobExpression is used for describe job order. It is implemented by using Tree-Model Evaluation.
 * <p>
 * It supports symbol [>,+,|,()] and letters [A-Z] which represent each operation. Symbol | binds tighter
 * than > and +, which share the same priority.
 * <p>
 * Each letter refers to the job at the same index (A is the first one), and each job can only be used once.
 * <p>
 * The default expression is a empty string EMPTY(""). All job are merged and executed concurrently and no order controlled.
 * <p>
 * Jobs which are not referenced by the expression are merged with the result of the expression.
 * {@see JobOrderExpression#toObservable}
 * */
public class JobOrderExpression {

    /**
     * toPostfix relies on these priorities. '(' has priority 0, so no operator ever pops it. '>'
     * and '+' share priority 1, so they group left to right. NULL stands for any other character.
     */
    public enum Operator {
        LEFT_BRACKET('(', 0),
        CONCAT('>', 1),
        AND('+', 1),
        MERGE('|', 2),
        NULL('#', -1);

        /**
         * Returns true for '(' as well as the three binary operators, but never for ')' or for
         * NULL's marker.
         */
        public static boolean isOperator(char ch) {
            for (Operator operator : values()) {
                if (operator != NULL && ch == operator.value()) {
                    return true;
                }
            }
            return false;
        }

        public int cmp(Operator that) {
            return priority - that.priority;
        }

        public char value() {
            return ch;
        }

        private char ch;
        private int priority;

        private Operator(char ch, int priority) {
            this.ch = ch;
            this.priority = priority;
        }

        /**
         * Overloads the enum's generated valueOf(String). An unknown character maps to NULL
         * instead of throwing.
         */
        public static Operator valueOf(char ch) {
            for (Operator operator : values()) {
                if (ch == operator.value()) {
                    return operator;
                }
            }
            return NULL;
        }
    }

    /**
     * A expression which merge all job in to one observable.
     */
    public static final JobOrderExpression EMPTY = new JobOrderExpression("");

    private final String expression;
    private Stack<Character> operatorStack = new Stack<>();
    private final char[] tokens;
    private String postfix;


    public JobOrderExpression(String expression) {
        this.expression = expression;
        // Whitespace is ignored, so "A > B" and "A>B" parse the same.
        this.tokens = expression.replaceAll("\\s+", "").toCharArray();
        validate();
    }

    /**
     * mid-fix to post-fix.
     */
    private String toPostfix() {
        operatorStack.clear();
        StringBuilder postfixBuilder = new StringBuilder();
        for (char token : tokens) {
            // handle brackets
            if (token == Operator.LEFT_BRACKET.value()) {
                operatorStack.push(token);
            } else if (token == ')') {
                while (!operatorStack.isEmpty() && operatorStack.peek() != Operator.LEFT_BRACKET.value()) {
                    postfixBuilder.append(operatorStack.pop());
                }
                if (operatorStack.isEmpty()) {
                    throw new IllegalStateException("Expression parse error. can not find matched left bracket.");
                }
                operatorStack.pop();

            } else if (Character.isUpperCase(token)) {  //handle operand
                postfixBuilder.append(token);
            } else {  //handle operator
                // Pops stacked operators of equal or higher priority first. For "A>B|C", '>' stays
                // because '|' is higher, which gives "ABC|>". For "A+B>C", '+' is popped, which
                // gives "AB+C>".
                while (!operatorStack.isEmpty() && comparePriority(operatorStack.peek(), token) >= 0) {
                    postfixBuilder.append(operatorStack.pop());
                }
                operatorStack.push(token);
            }
        }

        // Leftover operators are appended in stack order. Validation has already balanced the
        // brackets, so no '(' remains.
        while (!operatorStack.isEmpty()) {
            postfixBuilder.append(operatorStack.pop());
        }

        return postfixBuilder.toString();
    }

    /**
     * Validate this expression.
     */
    private void validate() {
        // Checks each token against the one before it. A letter or '(' may not follow a letter or
        // ')'. A binary operator must follow a letter or ')'. The brackets must balance.
        operatorStack.clear();
        char previous = '\0';
        for (char token : tokens) {
            if (token == Operator.LEFT_BRACKET.value()) {
                if (Character.isUpperCase(previous) || previous == ')') {
                    throw new IllegalStateException("Illegal Expression");
                }
                operatorStack.push(token);
            } else if (token == ')') {
                if (operatorStack.isEmpty()) {
                    throw new IllegalStateException("Brackets not match!");
                } else {
                    operatorStack.pop();
                }
            } else if (Operator.isOperator(token)) {
                if (previous != '\0') {
                    // Only an operand or a closing bracket may come before an operator.
                    if (Operator.isOperator(previous) && previous != ')') {
                        throw new IllegalStateException("Illegal Expression");
                    }
                } else {
                    throw new IllegalStateException("Illegal Expression");
                }
            } else if (!Character.isUpperCase(token)) {
                // Any character that is not an operator, a bracket or an uppercase letter throws
                // here.
                throw new IllegalStateException("Invalid character in order expression.");
            } else if (previous != '\0') {
                if (Character.isUpperCase(previous) || previous == ')') {
                    throw new IllegalStateException("Illegal Expression");
                }
            }

            previous = token;
        }

        if (!operatorStack.isEmpty()) {
            throw new IllegalStateException("Brackets not match!");
        }
        // Rejects a trailing binary operator such as "A>".
        if (Operator.isOperator(previous)) {
            throw new IllegalStateException("Illegal Expression");
        }
    }

    /**
     * Each combined node subscribes and emits on RxExecutor's shared pool. A single-letter
     * expression returns its job unwrapped.
     */
    private Observable<?> finishObservable(Observable<?> origin) {
        return origin.subscribeOn(RxExecutor.scheduler).observeOn(RxExecutor.scheduler);
    }

    /**
     * Tree-Model evaluation using post-fix expression.
     */
    public Observable<?> toObservable(List<Observable<?>> jobs) {
        // With no jobs, the expression is not evaluated at all.
        if (jobs.isEmpty()) {
            return Observable.empty();
        }
        // Works on a copy of the list. Consumed slots are set to null, so each job is used at most
        // once and the caller's list is left untouched.
        List<Observable<?>> observables = new ArrayList<>(jobs);
        Stack<Observable<?>> stack = new Stack<>();
        Observable<?> observable = Observable.empty();
        for (char token : getPostfix().toCharArray()) {
            if (token == Operator.MERGE.value()) {
                // merge subscribes to both operands at once, so their items interleave.
                observable = finishObservable(Observable.merge(stack.pop(), stack.pop()));
                stack.push(observable);
            } else if (token == Operator.CONCAT.value()) {
                // Postfix places the left operand deeper on the stack, so the right one is popped
                // first. concat subscribes to rhs only after lhs completes.
                Observable<?> rhs = stack.pop();
                Observable<?> lhs = stack.pop();
                observable = finishObservable(Observable.concat(lhs, rhs));
                stack.push(observable);
            } else if (token == Operator.AND.value()) {
                Observable<?> rhs = stack.pop();
                Observable<?> lhs = stack.pop();
                // AND is concat in which every item of the left job is mapped to null. The left
                // job still runs first, but downstream sees null in place of its values.
                lhs = lhs.map(new Func1() {
                    @Override
                    public Object call(Object observable) {
                        return null;
                    }
                });
                observable = finishObservable(Observable.concat(lhs, rhs));
                stack.push(observable);
            } else {
                // A letter maps to a job index, for example 'C' to 2. A letter beyond the list, or
                // one already consumed, becomes an empty Observable.
                int index = token - 'A';
                if (index >= observables.size()) {
                    observable = Observable.empty();
                } else {
                    observable = observables.get(index);
                    observables.set(index, null);
                }

                if (observable == null) {
                    observable = Observable.empty();
                }
                stack.push(observable);
            }
        }

        // Jobs the expression never references are merged alongside its result. For the EMPTY
        // expression, this merges every job together with Observable.empty().
        List<Observable<?>> others = new ArrayList<>();
        for (Observable<?> job : observables) {
            if (job != null) {
                others.add(job);
            }
        }
        if (!others.isEmpty()) {
            others.add(observable);
            observable = finishObservable(Observable.merge(others));
        }
        return observable;
    }

    public String getPostfix() {
        // Computed on first call and cached, so later calls reuse the string.
        if (this.postfix == null) {
            this.postfix = toPostfix();
        }
        return this.postfix;
    }

    @Override
    public String toString() {
        return expression;
    }

    private int comparePriority(char stackOperator, char nextOperator) {
        return Operator.valueOf(stackOperator).cmp(Operator.valueOf(nextOperator));
    }

}
