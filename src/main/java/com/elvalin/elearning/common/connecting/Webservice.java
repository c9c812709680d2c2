/*
 * Lists API paths with no scheme or host; each starts with a slash followed by the name of the
 * backend service that serves it. The services named here are authentication, notification, test,
 * lms, log and hr. Every field is public and non-final, so a change made by any caller is seen by
 * all later users.
 */
package com.elvalin.elearning.common.connecting;

public class Webservice {
    public static String LOGIN = "/elearning.authentication.api/connect/token";
    /**
     * The trailing segments are fixed in the string, so a request with different path values needs
     * a different constant.
     */
    public static String LIST_NOTIFICATION_ALL = "/elearning.notification.api/api/v1/Notifications/-1/0";
    public static String LIST_NOTIFICATION_UNREAD = "/elearning.notification.api/api/v1/Notifications/UnRead/1";
    public static String READ_NOTIFICATION = "/elearning.notification.api/api/v1/Notifications/Read";

    public static String TEST_OUTSIDE_CLASS = "/elearning.test.api/api/v1/TestRegistorTestForm/GetHistoryByUserId";

    public static String GETLISTMYCLASS = "/elearning.lms.api/api/v1/LmsHistory/SearchClass";
    public static String GETLISTONLINECLASS = "/elearning.lms.api/api/v1/LmsClass/search";
    public static String GETLISTVIRTUALCLASS = "/elearning.lms.api/api/v1/LmsClassOnline/GetsByUserId";
    public static String GETLISTMYCLASS_NEW = "/elearning.lms.api/api/v1/LmsHistory/FeClassCurrent";
    public static String LICH_SU_TRUY_CAP = "/elearning.log.api/api/v1/Logs/action";
    public static String GETLISTMYCLASS_DONE = "/elearning.lms.api/api/v1/LmsHistory/FeClassDone";
    public static String GETLISTMYCLASS_INTERESTED = "/elearning.lms.api/api/v1/LmsHistory/FeClassRelation";
    public static String GETLISTDOCUMENT = "/elearning.lms.api/api/v1/LmsContent/search";
    public static String GETLIST_GROUP_DOCUMENT = "/elearning.lms.api/api/v1/LmsContentGroup/search";
    /**
     * Ends at the resource name with no id segment, so the caller must append any identifier or
     * query.
     */
    public static String GET_DETAIL_CLASS_INFO = "/elearning.lms.api/api/v1/LmsClass";
    public static String GET_DOCUMENT_VIRTUALCLASS = "/elearning.lms.api/api/v1/LmsClassOnline/GetcontentByClassCode";
    public static String REGISTER_CLASS = "/elearning.lms.api/api/v1/LmsClass/FrUserRegisterClass";
    public static String UN_REGISTER_CLASS = "/elearning.lms.api/api/v1/LmsClass/FrUserUnRegisterClass";
    public static String FrUserJoinClass = "/elearning.lms.api/api/v1/LmsClass/FrUserJoinClass";

    /**
     * Extends the LmsClassUserLearning resource path declared further down, as GetByParrams does.
     */
    public static String UpdateLastState = "/elearning.lms.api/api/v1/LmsClassUserLearning/UpdateLastState";

    /**
     * The survey paths all share the LmsSurveyPortal controller. DETAIL_TEST, below them, belongs
     * to the test service.
     */
    public static String SURVEY_GET_PART = "/elearning.lms.api/api/v1/LmsSurveyPortal/SearchPart";
    public static String SURVEY_GET_QUESTION = "/elearning.lms.api/api/v1/LmsSurveyPortal/SearchQuestion";
    public static String SURVEY_DETAIL = "/elearning.lms.api/api/v1/LmsSurveyPortal/GetDetail";
    public static String SaveUser = "/elearning.lms.api/api/v1/LmsSurveyPortal/SaveUser";
    public static String SaveUserQuestion = "/elearning.lms.api/api/v1/LmsSurveyPortal/SaveUserQuestion";
    public static String CheckDone = "/elearning.lms.api/api/v1/LmsSurveyPortal/CheckDone";
    public static String DETAIL_TEST = "/elearning.test.api/api/v1/TestClassUserTest/GetTestFormInfo";

    public static String LmsClassUserLearning = "/elearning.lms.api/api/v1/LmsClassUserLearning";
    public static String GetByParrams = "/elearning.lms.api/api/v1/LmsClassUserLearning/GetByParrams";


    /**
     * These five paths share the TestClassUserTest controller of the test service and differ only
     * in the last segment.
     */
    public static String StartTest = "/elearning.test.api/api/v1/TestClassUserTest/StartTest";
    public static String NextQuestion = "/elearning.test.api/api/v1/TestClassUserTest/NextQuestion";
    public static String UpdateAnswer = "/elearning.test.api/api/v1/TestClassUserTest/UpdateAnswerByQuestion";
    public static String EndTest = "/elearning.test.api/api/v1/TestClassUserTest/EndTest";
    public static String GetResultExam = "/elearning.test.api/api/v1/TestClassUserTest/GetResult";


    //cate topic
    public static String CATE_TOPIC = "/elearning.lms.api/api/v1/LmsClassContent/searchtreelist";
    public static String LIST_TOPIC = "/elearning.lms.api/api/v1/LmsClassTopic/SearchFr";
    /**
     * The bare resource path with no action segment, while listing and deleting use the named
     * subpaths beside it.
     */
    public static String ADD_TOPIC = "/elearning.lms.api/api/v1/LmsClassTopic";
    public static String DELETE_TOPIC = "/elearning.lms.api/api/v1/LmsClassTopic/FrDelete";

    public static String frGetByClassId = "/elearning.lms.api/api/v1/LmsClassContent/frGetByClassId";

    public static String getByClassKey = "/elearning.lms.api/api/v1/LmsClassCategory/getByClassKey";

    public static String frUserCanView = "/elearning.lms.api/api/v1/LmsClassContent/frUserCanView";

    /**
     * Belongs to the hr service, unlike the lms paths around it.
     */
    public static String GetOwnerByUserId = "/elearning.hr.api/api/v1/HrProfile/GetOwnerByUserId";
    //Update định danh thiết bị
    public static String UpdateDevices = "/elearning.hr.api/api/v1/HrProfileDevices/UpdateDevices";

    //idp
    public static String SearchIDP = "/elearning.lms.api/api/v1/LmsHistory/SearchIDP";
    /**
     * These history searches share the LmsHistory controller with the my-class paths declared
     * earlier.
     */
    public static String SearchKPI = "/elearning.lms.api/api/v1/LmsHistory/SearchKPI";
    public static String SearchTraining = "/elearning.lms.api/api/v1/LmsHistory/SearchTraining";


}
