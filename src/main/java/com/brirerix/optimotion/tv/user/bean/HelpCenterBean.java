/*
 * Holds one help-center category: its name, URL and a list of FAQ entries, each with id, title and
 * description.
 */
package com.brirerix.optimotion.tv.user.bean;

import java.util.List;

public class HelpCenterBean {

    public String typeName;
    public String typeUrl;
    public List<FaqAppDtosBean> faqAppDtos;

    public static class FaqAppDtosBean {
        public String fqId;
        public String fqTitle;
        public String fqDesc;
    }
}
