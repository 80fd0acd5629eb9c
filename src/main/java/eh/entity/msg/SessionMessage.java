package eh.entity.msg;

import java.io.Serializable;
import java.util.List;

/**
 * The message text of a session: its type and the articles it carries.
 */
public class SessionMessage implements Serializable {

    private static final long serialVersionUID = 2091856365888045473L;

    private String msgType;
    private List<Article> articles;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }
}
