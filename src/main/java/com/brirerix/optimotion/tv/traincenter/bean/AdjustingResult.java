package com.brirerix.optimotion.tv.traincenter.bean;

/**
 * Plain holder with public fields describing one tracked person's state, keyed by humanId.
 */
public class AdjustingResult {
    /**
     * 该人在当前检测周期内是否检测出有用的运动姿态.
     */
    public boolean actionComplete;
    /**
     * 标识该人的humanId.
     */
    public String humanId;
    /**
     * 关键点是否全部可用.
     */
    public boolean allKeyPointAvailable;
}
