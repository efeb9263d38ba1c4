/*
 * Groups analytics property keys into nested enums, one per app area: shared fields, articles and
 * themes, ads, traffic tickets, new cars, API call results, push permission, web tasks, runtime
 * errors, fault scanning, and shop reviews and search. There is no logic here; each constant only
 * supplies an identity and the identifier exactly as written, including its casing (ApiUrl,
 * allowpush, reMarks), through name().
 */
package cn.briletia.martin.util.analytics.sensors;

/**
 * The same name in two enums (clickButton in Common and OldDriver, shopScore in two others) makes
 * distinct constants that yield the same name() string, so a lookup keyed only by that string
 * cannot tell them apart. Renaming or re-casing a constant changes its string, and reordering
 * changes ordinal(); either change alters any data built from them.
 */
public class AnalyticsEventKeys {
    /**
     * 公用字段
     * */
    public enum Common
    {
        /**
         * 所属频道
         * */
        subordinateChannel,

        /**
         * 页面名称
         * */
        pageName,

        /**
         * 元素名称
         * */
        elementName,

        /**
         * 内容位置
         * */
        contentPosition,

        /**
         * 点击按钮
         * */
        clickButton,

        /**
         * 备注
         * */
        reMarks,
    }

    /**
     * 老司机模块字段
     * */
    public enum OldDriver {
        /**
         * 文章ID
         * */
        articleID,

        /**
         * 文章名称
         * */
        articleName,

        /**
         * 专题ID
         * */
        themeID,

        /**
         * 专题名称
         * */
        themeName,

        /**
         * 专题号码
         * */
        themeNumber,

        /**
         * 操作页面
         * */
        operationPage,

        /**
         * 操作方式
         * */
        operationMode,

        /**
         * 文章点赞内容
         * */
        giveThumbContent,

        /**
         * 切换频道
         * */
        switchChannel,

        /**
         * 切换方式
         * */
        switchMode,

        /**
         * 来源位置
         * */
        sourcePosition,

        /**
         * 内容类型
         * */
        contentType,

        /**
         * 内容结构
         * */
        contentStructure,

        /**
         * 是否喜欢
         * */
        isItGood,

        /**
         * 内容页面
         * */
        contentPage,

        /**
         * 访问方式
         * */
        visitMode,

        /**
         * 呈现方式
         * */
        presentationMode,

        /**
         * 呈现来源
         * */
        presentationSource,

        /**
         * 点击按钮
         * */
        clickButton,

        /**
         * 取消专题号码
         * */
        cancelThemeNumber,

        /**
         * 取消专题ID
         * */
        cancelThemeID,

        /**
         * 取消专题名称
         * */
        cancelThemeName,

        /**
         * 订阅位置
         * */
        subscribePosition,

        /**
         * 订阅地
         * */
        subscribeLocation,

        /**
         * 订阅方式
         * */
        subscribeMode,

        /**
         * 內容序号
         * */
        contentNumber,

        /**
         * 公用字段路径
         * */
        accessoryPath,

    }

    /**
     * 广告字段
     * */
    public enum AD {
        /**
         * 广告配置页面
         */
        adConfigurationPage,

        /**
         * 广告配置模块
         */
        adConfigurationModular,

        /**
         * 广告配置位置
         */
        adConfigurationPosition,

        /**
         * 广告配置形式
         */
        adConfigurationForm,

        /**
         * 广告配置链接
         */
        adConfigurationLink,

        /**
         * 广告配置名称
         */
        adConfigurationName,

        /**
         * 广告分期期限
         */
        adLoanTerm,

        /**
         * 广告下款周期
         */
        adLendingCycle,

        /**
         * 广告配置跳转链接
         */
        adConfigurationSimulatedLink,

        /**
         * 广告配置目的
         * */
        adConfigurationOpen,

        /**
         * 广告配置方式
         * */
        adConfigurationWay,

        /**
         * 广告配置渠道
         * */
        adConfigurationChannel,

        /**
         * 广告配置类型
         * */
        adConfigurationType
    }

    /**
     * 违章字段
     */
    public enum Ticket{
        /**
         * 点击结果
         * */
        clickResults,

        /**
         * 违章数量
         */
        ticketNumber,
    }

    /**
     * 新车模块字段
     * */
    public enum NewCar {
        /**
         * 车系
         * */
        carBrand,

        /**
         * 车型
         * */
        carModels,

        /**
         * 车款
         * */
        carDetail,

        /**
         * 筛选项目
         * */
        screeningItem,

        /**
         * 筛选子项
         * */
        screeningSubitem,

        /**
         * 筛选号码
         * */
        screeningSubitemNumber,

        /**
         * 元素位置
         * */
        elementPosition,
    }

    /**
     * 接口报错和成功埋点
     * */
    public enum NetWork {
        /**
         * 接口链接
         * */
        ApiUrl,

        /**
         * 接口状态
         * */
        ApiStatus,

        /**
         * 接口状态码
         * */
        ApiStatusCode,

        /**
         * 接口异常状态码
         * */
        ApiErrorCode,

        /**
         * 接口异常状态详情
         * */
        ApiErrorDetail
    }

    /**
     * 通知字段
     * */
    public enum Push {
        /**
         * 通知是否开启
         */
        allowpush,
    }

    /**
     * 顽主通用网页埋点
     * */
    public enum RoverWebview {
        /**
         * 任务ID
         * */
        jobId,

        /**
         * 页面打开方式
         * */
        triggerMode,
    }

    /**
     * AndroidRuntime事件的埋点
     */
    public enum AndroidRuntime {
        /**
         * 报错类型
         */
        androidMessageType,

        /**
         * 报错信息
         */
        androidMessage,

        /**
         * 报错描述
         */
        androidErrorMessage,

        /**
         * DSP上报地址
         */
        androidDspReportUrl,

        /**
         * DSP来源
         */
        androidDspOrigin,
    }

    /**
     * AI排查故障
     * */
    public enum AIFaultScan {
        /**
         * 需要排查故障的信号灯类目
         * */
        indicatorLightClassification,

        /**
         * 信号灯名称
         * */
        indicatorLightName,

        /**
         * tab切换类目
         * */
        shopClassification,

        /**
         * 点击入口类目
         * */
        clickClassification,

        /**
         * 服务商评分
         * */
        shopScore,

        /**
         * 商家与用户定位距离
         * */
        shopDistance,
    }

    /*
    * 大众点评模块字段
    * */
    public enum DianPing {
        /**
         * 默认评论
         * */
        defaultReview,

        /**
         * 默认上传图片
         * */
        defaultPicture,

        /**
         * 店铺ID
         * */
        shopId,

        /**
         * 优惠位置
         * */
        preferentialPosition,

        /**
         * 点评店铺名称
         * */
        shopName,

        /**
         * 评论来源
         * */
        sourceReview,

        /**
         * 评论店铺星级
         * */
        shopScore,

        /**
         * 评论字数
         * */
        wordNumber,

        /**
         * 快捷标签
         * */
        quickTabs,

        /**
         * 点评的服务描述
         * */
        shopService,

        /**
         * 搜索词
         * */
        searchWord,

        /**
         * 搜索来源
         * */
        searchSource,

        /**
         * 搜索结果
         * */
        searchResult,

        /**
         * 搜索联想词
         * */
        searchLink,

        /**
         * 评论ID
         * */
        reviewId,

        /**
         * 商品ID
         * */
        goodsId,

        /**
         * 商品名称
         * */
        goodsName,

        /**
         * 一级分类名称
         * */
        primaryClassification,

        /**
         * 二级分类名称
         * */
        secondaryClassification,
    }
}
