package cn.briletia.martin.util.analytics.sensors;

/**
 * Property keys for analytics events; the constant names themselves are sent as keys, so renaming
 * one changes the reported field.
 */
public class SensorsEventKeys {

    public enum Common {
        /**
         * Common keys shared across event types.
         */
        subordinateChannel,// 所属频道
        pageName,// 当前页面名称
        elementName,// 当前组件名称
        contentPosition,
        clickButton,// 点击按钮
        reMarks, // 备注
    }

    public enum OldDriver {
        articleID,// 文章ID
        articleName,// 文章名称
        themeID,// 专题ID
        themeName,// 专题名称
        themeNumber,// 位置号
        operationPage,// 专题所在页面
        operationMode,// 专题操作方式
        giveThumbContent,
        switchChannel,// 切换频道
        switchMode,// 切换方式
        sourcePosition,// 所属位置
        contentType,// 内容类型
        contentStructure,// 内容结构
        isItGood,
        contentPage,// 内容页面
        visitMode,// 访问方式
        presentationMode,// 展现方式
        presentationSource,// 展现来源
        /**
         * Also named in Common; both give the same key string when used.
         */
        clickButton,// 点击按钮
        cancelThemeNumber,// 专题位置号
        /**
         * Separate from themeID so an unsubscribe can be reported under its own key.
         */
        cancelThemeID,// 专题ID
        cancelThemeName,// 专题名称
        subscribePosition, // 订阅点位
        subscribeLocation, // 订阅位置
        subscribeMode,// 订阅方式
        contentNumber, // 内容id
        accessoryPath,// 入口
    }

    public enum AD {
        adConfigurationPage,
        adConfigurationModular,
        adConfigurationPosition,
        adConfigurationForm,
        adConfigurationLink,
        adConfigurationName,
        adLoanTerm,
        adLendingCycle,
        adConfigurationSimulatedLink,
        adConfigurationOpen,
        adConfigurationChannel,
        adConfigurationType
    }

    public enum Ticket {
        clickResults// 点击结果
    }

    public enum NewCar {
        carBrand,// 车品牌
        carModels,// 车型号
        carDetail,//车型详情
        screeningItem, //筛选项
        screeningSubitem, //筛选子项
        screeningSubitemNumber, //筛选位置号
        elementPosition,// 元素位置
    }

    public enum NetWork {
        ApiUrl,//Api url
        ApiStatus,//State
        ApiStatusCode,//Result status code
        ApiErrorCode,//error code
        ApiErrorDetail,//error details
    }

    public enum Push {
        allowpush
    }

    public enum RoverWebview {
        jobId,
        triggerMode
    }
}
