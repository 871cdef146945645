/*
 * Immutable description of one tick of a workout countdown, created by TrainingProvider and posted
 * to observers one at a time.
 */
package com.rennetec.kegel_exercises.ble.training;

public class TrainingStep {
    private final TrainingStepType type;
    private final int time; // 毫秒
    private final int countDown; // 倒计时秒数
    private final int contraction; // 传递第几次收缩
    private final long maxTime; // 本步骤原始时长

    /**
     * Contraction and maxTime default to -1, as for the READY, SET, GO and FINISHED steps.
     */
    public TrainingStep(TrainingStepType type, int time, int countDown) {
        this(type, time, countDown, -1);
    }

    public TrainingStep(TrainingStepType type, int time, int countDown, int contraction) {
        this(type, time, countDown, contraction, -1);
    }

    /**
     * maxTime arrives as an int and is widened to long; TrainingProvider divides it by 1000 to
     * spot a contraction's first KEEP step.
     */
    public TrainingStep(TrainingStepType type, int time, int countDown, int contraction, int maxTime) {
        this.type = type;
        this.time = time;
        this.countDown = countDown;
        this.contraction = contraction;
        this.maxTime = maxTime;
    }

    public TrainingStepType getType() {
        return type;
    }

    public int getTime() {
        return time;
    }

    public int getCountDown() {
        return countDown;
    }

    public int getContraction() {
        return contraction;
    }

    public long getMaxTime() {
        return maxTime;
    }
}
