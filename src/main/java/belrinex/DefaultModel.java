package belrinex;

/**
 * 默认的数据模型
 */
public final class DefaultModel extends DataBinder {
}
