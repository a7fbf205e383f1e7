package kjkj.zhaocai.wealth.bean;

// 理财相关Bean的标记接口
public interface WealthBean {
}
