package fenlavo.stormcancerdoctor.entity;

/**
 * 随访方案套餐数据(PlanActivity 中仅创建, 套餐列表见 PlanMessage)
 */
public class ComboData {
}
