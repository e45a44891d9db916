/*
 * Holds one session record and its nested collections so Gson can write it to JSON and read it
 * back, each field under the key given in its @SerializedName; Swagger's @ApiModelProperty
 * documents the getters. Every one of the thirty-two properties has three ways in that touch the
 * same field: a fluent method that assigns and returns this, a bean getter, and a void setter.
 * Each of the six list properties also has an add method that creates an ArrayList on first use.
 * No value is validated or copied on the way in or out, and equals, hashCode and toString walk the
 * same fields in the same order.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * There is no explicit constructor, so the implicit no-argument one leaves every field at its
 * initializer: null for all but answeredQuestions and containsData, which start as false.
 */
public class SessionExtDTO {
  /**
   * Boxed, like every scalar field here, so a session without an id holds null rather than 0 and
   * stays distinguishable from a real zero.
   */
  @SerializedName("sessionId")
  private Long sessionId = null;

  @SerializedName("clientTs")
  private Date clientTs = null;

  @SerializedName("sessionTs")
  private Date sessionTs = null;

  @SerializedName("answerTs")
  private Date answerTs = null;

  @SerializedName("creationTime")
  private Date creationTime = null;

  /**
   * Unlike the four Date fields above, this one is a String, so whatever text arrives is kept as
   * is, with no parsing or format check.
   */
  @SerializedName("curTime")
  private String curTime = null;

  @SerializedName("phoneNum")
  private String phoneNum = null;

  @SerializedName("email")
  private String email = null;

  @SerializedName("deviceType")
  private String deviceType = null;

  @SerializedName("status")
  private String status = null;

  /**
   * In equals this Double is compared with Double.equals, so NaN matches NaN while 0.0 and -0.0
   * count as different; the same holds for posLat and posAlt.
   */
  @SerializedName("posLong")
  private Double posLong = null;

  @SerializedName("posLat")
  private Double posLat = null;

  @SerializedName("posAlt")
  private Double posAlt = null;

  @SerializedName("appVersion")
  private String appVersion = null;

  @SerializedName("timezone")
  private String timezone = null;

  @SerializedName("cfgName")
  private String cfgName = null;

  @SerializedName("ip")
  private String ip = null;

  @SerializedName("numOfPufs")
  private Integer numOfPufs = null;

  @SerializedName("activity")
  private String activity = null;

  @SerializedName("exported")
  private Boolean exported = null;

  @SerializedName("mobileSN")
  private String mobileSN = null;

  @SerializedName("deviceSN")
  private String deviceSN = null;

  @SerializedName("partId")
  private Integer partId = null;

  /**
   * Starts null rather than empty, as do the other five list fields, so getRawDataList returns
   * null until a list is set or addRawDataListItem creates one.
   */
  @SerializedName("rawDataList")
  private List<RawDataDTO> rawDataList = null;

  @SerializedName("puffs")
  private List<PuffDTO> puffs = null;

  @SerializedName("calEvents")
  private List<CalendarEventDTO> calEvents = null;

  @SerializedName("answers")
  private List<ResponseDTO> answers = null;

  /**
   * Defaults to false, unlike exported, so it is non-null on a new instance; passing null through
   * the fluent method or setter replaces that default.
   */
  @SerializedName("answeredQuestions")
  private Boolean answeredQuestions = false;

  @SerializedName("containsData")
  private Boolean containsData = false;

  @SerializedName("uid")
  private Long uid = null;

  @SerializedName("chunksList")
  private List<ChunkDTO> chunksList = null;
  
  @SerializedName("sessionAuditList")
  private List<SessionAuditDTO> sessionAuditList = null;

  /**
   * Assigns and returns this so calls chain, as in new SessionExtDTO().sessionId(7L).uid(3L);
   * every property below follows the same pattern.
   */
  public SessionExtDTO sessionId(Long sessionId) {
    this.sessionId = sessionId;
    return this;
  }

   /**
   * Get sessionId
   * @return sessionId
  **/
  @ApiModelProperty(value = "")
  public Long getSessionId() {
    return sessionId;
  }

  /**
   * Writes the same field as the fluent sessionId method, so whichever of the two runs last
   * decides the value.
   */
  public void setSessionId(Long sessionId) {
    this.sessionId = sessionId;
  }

  public SessionExtDTO clientTs(Date clientTs) {
    this.clientTs = clientTs;
    return this;
  }

   /**
   * Get clientTs
   * @return clientTs
  **/
  @ApiModelProperty(value = "")
  public Date getClientTs() {
    // Returns the stored Date itself, not a copy, so a caller that calls setTime on it changes
    // this object and its hashCode.
    return clientTs;
  }

  /**
   * Keeps the caller's Date reference, so later changes the caller makes to that Date show up
   * here.
   */
  public void setClientTs(Date clientTs) {
    this.clientTs = clientTs;
  }

  public SessionExtDTO sessionTs(Date sessionTs) {
    this.sessionTs = sessionTs;
    return this;
  }

   /**
   * Get sessionTs
   * @return sessionTs
  **/
  @ApiModelProperty(value = "")
  public Date getSessionTs() {
    return sessionTs;
  }

  public void setSessionTs(Date sessionTs) {
    this.sessionTs = sessionTs;
  }

  public SessionExtDTO answerTs(Date answerTs) {
    this.answerTs = answerTs;
    return this;
  }

   /**
   * Get answerTs
   * @return answerTs
  **/
  @ApiModelProperty(value = "")
  public Date getAnswerTs() {
    return answerTs;
  }

  public void setAnswerTs(Date answerTs) {
    this.answerTs = answerTs;
  }

  public SessionExtDTO creationTime(Date creationTime) {
    this.creationTime = creationTime;
    return this;
  }

   /**
   * Get creationTime
   * @return creationTime
  **/
  @ApiModelProperty(value = "")
  public Date getCreationTime() {
    return creationTime;
  }

  public void setCreationTime(Date creationTime) {
    this.creationTime = creationTime;
  }

  public SessionExtDTO curTime(String curTime) {
    this.curTime = curTime;
    return this;
  }

   /**
   * Get curTime
   * @return curTime
  **/
  @ApiModelProperty(value = "")
  public String getCurTime() {
    return curTime;
  }

  public void setCurTime(String curTime) {
    this.curTime = curTime;
  }

  public SessionExtDTO phoneNum(String phoneNum) {
    this.phoneNum = phoneNum;
    return this;
  }

   /**
   * Get phoneNum
   * @return phoneNum
  **/
  @ApiModelProperty(value = "")
  public String getPhoneNum() {
    return phoneNum;
  }

  public void setPhoneNum(String phoneNum) {
    this.phoneNum = phoneNum;
  }

  public SessionExtDTO email(String email) {
    this.email = email;
    return this;
  }

   /**
   * Get email
   * @return email
  **/
  @ApiModelProperty(value = "")
  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public SessionExtDTO deviceType(String deviceType) {
    this.deviceType = deviceType;
    return this;
  }

   /**
   * Get deviceType
   * @return deviceType
  **/
  @ApiModelProperty(value = "")
  public String getDeviceType() {
    return deviceType;
  }

  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }

  public SessionExtDTO status(String status) {
    this.status = status;
    return this;
  }

   /**
   * Get status
   * @return status
  **/
  @ApiModelProperty(value = "")
  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public SessionExtDTO posLong(Double posLong) {
    this.posLong = posLong;
    return this;
  }

   /**
   * Get posLong
   * @return posLong
  **/
  @ApiModelProperty(value = "")
  public Double getPosLong() {
    return posLong;
  }

  public void setPosLong(Double posLong) {
    this.posLong = posLong;
  }

  public SessionExtDTO posLat(Double posLat) {
    this.posLat = posLat;
    return this;
  }

   /**
   * Get posLat
   * @return posLat
  **/
  @ApiModelProperty(value = "")
  public Double getPosLat() {
    return posLat;
  }

  public void setPosLat(Double posLat) {
    this.posLat = posLat;
  }

  public SessionExtDTO posAlt(Double posAlt) {
    this.posAlt = posAlt;
    return this;
  }

   /**
   * Get posAlt
   * @return posAlt
  **/
  @ApiModelProperty(value = "")
  public Double getPosAlt() {
    return posAlt;
  }

  public void setPosAlt(Double posAlt) {
    this.posAlt = posAlt;
  }

  public SessionExtDTO appVersion(String appVersion) {
    this.appVersion = appVersion;
    return this;
  }

   /**
   * Get appVersion
   * @return appVersion
  **/
  @ApiModelProperty(value = "")
  public String getAppVersion() {
    return appVersion;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public SessionExtDTO timezone(String timezone) {
    this.timezone = timezone;
    return this;
  }

   /**
   * Get timezone
   * @return timezone
  **/
  @ApiModelProperty(value = "")
  public String getTimezone() {
    return timezone;
  }

  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }

  public SessionExtDTO cfgName(String cfgName) {
    this.cfgName = cfgName;
    return this;
  }

   /**
   * Get cfgName
   * @return cfgName
  **/
  @ApiModelProperty(value = "")
  public String getCfgName() {
    return cfgName;
  }

  public void setCfgName(String cfgName) {
    this.cfgName = cfgName;
  }

  public SessionExtDTO ip(String ip) {
    this.ip = ip;
    return this;
  }

   /**
   * Get ip
   * @return ip
  **/
  @ApiModelProperty(value = "")
  public String getIp() {
    return ip;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  /**
   * Set on its own; nothing here derives it from the puffs list or checks it against that list's
   * size.
   */
  public SessionExtDTO numOfPufs(Integer numOfPufs) {
    this.numOfPufs = numOfPufs;
    return this;
  }

   /**
   * Get numOfPufs
   * @return numOfPufs
  **/
  @ApiModelProperty(value = "")
  public Integer getNumOfPufs() {
    return numOfPufs;
  }

  public void setNumOfPufs(Integer numOfPufs) {
    this.numOfPufs = numOfPufs;
  }

  public SessionExtDTO activity(String activity) {
    this.activity = activity;
    return this;
  }

   /**
   * Get activity
   * @return activity
  **/
  @ApiModelProperty(value = "")
  public String getActivity() {
    return activity;
  }

  public void setActivity(String activity) {
    this.activity = activity;
  }

  public SessionExtDTO exported(Boolean exported) {
    this.exported = exported;
    return this;
  }

   /**
   * Get exported
   * @return exported
  **/
  @ApiModelProperty(value = "")
  public Boolean isExported() {
    // Returns the boxed Boolean, which is null until set, so using it directly as a condition, as
    // in if (dto.isExported()), throws NullPointerException on an unset object.
    return exported;
  }

  public void setExported(Boolean exported) {
    this.exported = exported;
  }

  public SessionExtDTO mobileSN(String mobileSN) {
    this.mobileSN = mobileSN;
    return this;
  }

   /**
   * Get mobileSN
   * @return mobileSN
  **/
  @ApiModelProperty(value = "")
  public String getMobileSN() {
    return mobileSN;
  }

  public void setMobileSN(String mobileSN) {
    this.mobileSN = mobileSN;
  }

  public SessionExtDTO deviceSN(String deviceSN) {
    this.deviceSN = deviceSN;
    return this;
  }

   /**
   * Get deviceSN
   * @return deviceSN
  **/
  @ApiModelProperty(value = "")
  public String getDeviceSN() {
    return deviceSN;
  }

  public void setDeviceSN(String deviceSN) {
    this.deviceSN = deviceSN;
  }

  public SessionExtDTO partId(Integer partId) {
    this.partId = partId;
    return this;
  }

   /**
   * Get partId
   * @return partId
  **/
  @ApiModelProperty(value = "")
  public Integer getPartId() {
    return partId;
  }

  public void setPartId(Integer partId) {
    this.partId = partId;
  }

  /**
   * Stores the given list reference without copying, so a later addRawDataListItem appends into
   * the caller's own list.
   */
  public SessionExtDTO rawDataList(List<RawDataDTO> rawDataList) {
    this.rawDataList = rawDataList;
    return this;
  }

  /**
   * Creates an ArrayList only while the field is null, then appends; on a fresh object two calls
   * leave a list of size 2. A null item is appended as is. If the held list came from a caller and
   * rejects adds, such as one from Collections.unmodifiableList, the UnsupportedOperationException
   * propagates.
   */
  public SessionExtDTO addRawDataListItem(RawDataDTO rawDataListItem) {
    if (this.rawDataList == null) {
      this.rawDataList = new ArrayList<RawDataDTO>();
    }
    this.rawDataList.add(rawDataListItem);
    return this;
  }

   /**
   * List of raw data
   * @return rawDataList
  **/
  @ApiModelProperty(value = "List of raw data")
  public List<RawDataDTO> getRawDataList() {
    // Returns the live list, so adding or removing through it changes this object, including its
    // equals and hashCode results.
    return rawDataList;
  }

  public void setRawDataList(List<RawDataDTO> rawDataList) {
    this.rawDataList = rawDataList;
  }

  public SessionExtDTO puffs(List<PuffDTO> puffs) {
    this.puffs = puffs;
    return this;
  }

  /**
   * Same first-use creation as the raw data list; appending never replaces an existing list, so
   * items add up across calls.
   */
  public SessionExtDTO addPuffsItem(PuffDTO puffsItem) {
    if (this.puffs == null) {
      this.puffs = new ArrayList<PuffDTO>();
    }
    this.puffs.add(puffsItem);
    return this;
  }

   /**
   * List of puffs
   * @return puffs
  **/
  @ApiModelProperty(value = "List of puffs")
  public List<PuffDTO> getPuffs() {
    return puffs;
  }

  public void setPuffs(List<PuffDTO> puffs) {
    this.puffs = puffs;
  }

  public SessionExtDTO calEvents(List<CalendarEventDTO> calEvents) {
    this.calEvents = calEvents;
    return this;
  }

  /**
   * Appends in call order, and that order matters because equals compares lists element by
   * element.
   */
  public SessionExtDTO addCalEventsItem(CalendarEventDTO calEventsItem) {
    if (this.calEvents == null) {
      this.calEvents = new ArrayList<CalendarEventDTO>();
    }
    this.calEvents.add(calEventsItem);
    return this;
  }

   /**
   * List of calendar events
   * @return calEvents
  **/
  @ApiModelProperty(value = "List of calendar events")
  public List<CalendarEventDTO> getCalEvents() {
    return calEvents;
  }

  public void setCalEvents(List<CalendarEventDTO> calEvents) {
    this.calEvents = calEvents;
  }

  public SessionExtDTO answers(List<ResponseDTO> answers) {
    this.answers = answers;
    return this;
  }

  /**
   * If answers was set to a list through the fluent method or setter, the item lands in that same
   * list object.
   */
  public SessionExtDTO addAnswersItem(ResponseDTO answersItem) {
    if (this.answers == null) {
      this.answers = new ArrayList<ResponseDTO>();
    }
    this.answers.add(answersItem);
    return this;
  }

   /**
   * List of responses
   * @return answers
  **/
  @ApiModelProperty(value = "List of responses")
  public List<ResponseDTO> getAnswers() {
    return answers;
  }

  public void setAnswers(List<ResponseDTO> answers) {
    this.answers = answers;
  }

  /**
   * Accepts null, which replaces the false default, and isAnsweredQuestions then returns null.
   */
  public SessionExtDTO answeredQuestions(Boolean answeredQuestions) {
    this.answeredQuestions = answeredQuestions;
    return this;
  }

   /**
   * Indicate if the user answered a question
   * @return answeredQuestions
  **/
  @ApiModelProperty(value = "Indicate if the user answered a question")
  public Boolean isAnsweredQuestions() {
    return answeredQuestions;
  }

  public void setAnsweredQuestions(Boolean answeredQuestions) {
    this.answeredQuestions = answeredQuestions;
  }

  public SessionExtDTO containsData(Boolean containsData) {
    this.containsData = containsData;
    return this;
  }

   /**
   * Indicate if the session contains data
   * @return containsData
  **/
  @ApiModelProperty(value = "Indicate if the session contains data")
  public Boolean isContainsData() {
    // Returns false on a new instance but reports only what was stored; it is not worked out from
    // the lists.
    return containsData;
  }

  public void setContainsData(Boolean containsData) {
    this.containsData = containsData;
  }

  public SessionExtDTO uid(Long uid) {
    this.uid = uid;
    return this;
  }

   /**
   * Get uid
   * @return uid
  **/
  @ApiModelProperty(value = "")
  public Long getUid() {
    return uid;
  }

  public void setUid(Long uid) {
    this.uid = uid;
  }

  public SessionExtDTO chunksList(List<ChunkDTO> chunksList) {
    this.chunksList = chunksList;
    return this;
  }

  /**
   * Creates the list lazily, so a DTO that never receives a chunk keeps chunksList null and
   * toString prints null for it.
   */
  public SessionExtDTO addChunksListItem(ChunkDTO chunksListItem) {
    if (this.chunksList == null) {
      this.chunksList = new ArrayList<ChunkDTO>();
    }
    this.chunksList.add(chunksListItem);
    return this;
  }

   /**
   * List of chunks
   * @return chunksList
  **/
  @ApiModelProperty(value = "List of chunks")
  public List<ChunkDTO> getChunksList() {
    return chunksList;
  }

  public void setChunksList(List<ChunkDTO> chunksList) {
    this.chunksList = chunksList;
  }

  public SessionExtDTO sessionAuditList(List<SessionAuditDTO> sessionAuditList) {
    this.sessionAuditList = sessionAuditList;
    return this;
  }

  /**
   * Last of the six lazily created lists; duplicates are kept, since an ArrayList does no
   * de-duplication.
   */
  public SessionExtDTO addSessionAuditListItem(SessionAuditDTO sessionAuditListItem) {
    if (this.sessionAuditList == null) {
      this.sessionAuditList = new ArrayList<SessionAuditDTO>();
    }
    this.sessionAuditList.add(sessionAuditListItem);
    return this;
  }

   /**
   * List of session Audit
   * @return sessionAuditList
  **/
  @ApiModelProperty(value = "List of session Audit")
  public List<SessionAuditDTO> getSessionAuditList() {
    return sessionAuditList;
  }

  public void setSessionAuditList(List<SessionAuditDTO> sessionAuditList) {
    this.sessionAuditList = sessionAuditList;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    // An identity match returns true before any field is read.
    if (this == o) {
      return true;
    }
    // Compares exact runtime classes rather than using instanceof, so a subclass instance never
    // equals a SessionExtDTO and the relation stays symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SessionExtDTO sessionExtDTO = (SessionExtDTO) o;
    // Objects.equals treats two nulls as equal, so two fresh instances are equal. List fields
    // compare element by element in order, so [a, b] and [b, a] differ, and Date fields compare by
    // millisecond value. A field added to the class must be added here and in hashCode alike.
    return Objects.equals(this.sessionId, sessionExtDTO.sessionId) &&
        Objects.equals(this.clientTs, sessionExtDTO.clientTs) &&
        Objects.equals(this.sessionTs, sessionExtDTO.sessionTs) &&
        Objects.equals(this.answerTs, sessionExtDTO.answerTs) &&
        Objects.equals(this.creationTime, sessionExtDTO.creationTime) &&
        Objects.equals(this.curTime, sessionExtDTO.curTime) &&
        Objects.equals(this.phoneNum, sessionExtDTO.phoneNum) &&
        Objects.equals(this.email, sessionExtDTO.email) &&
        Objects.equals(this.deviceType, sessionExtDTO.deviceType) &&
        Objects.equals(this.status, sessionExtDTO.status) &&
        Objects.equals(this.posLong, sessionExtDTO.posLong) &&
        Objects.equals(this.posLat, sessionExtDTO.posLat) &&
        Objects.equals(this.posAlt, sessionExtDTO.posAlt) &&
        Objects.equals(this.appVersion, sessionExtDTO.appVersion) &&
        Objects.equals(this.timezone, sessionExtDTO.timezone) &&
        Objects.equals(this.cfgName, sessionExtDTO.cfgName) &&
        Objects.equals(this.ip, sessionExtDTO.ip) &&
        Objects.equals(this.numOfPufs, sessionExtDTO.numOfPufs) &&
        Objects.equals(this.activity, sessionExtDTO.activity) &&
        Objects.equals(this.exported, sessionExtDTO.exported) &&
        Objects.equals(this.mobileSN, sessionExtDTO.mobileSN) &&
        Objects.equals(this.deviceSN, sessionExtDTO.deviceSN) &&
        Objects.equals(this.partId, sessionExtDTO.partId) &&
        Objects.equals(this.rawDataList, sessionExtDTO.rawDataList) &&
        Objects.equals(this.puffs, sessionExtDTO.puffs) &&
        Objects.equals(this.calEvents, sessionExtDTO.calEvents) &&
        Objects.equals(this.answers, sessionExtDTO.answers) &&
        Objects.equals(this.answeredQuestions, sessionExtDTO.answeredQuestions) &&
        Objects.equals(this.containsData, sessionExtDTO.containsData) &&
        Objects.equals(this.uid, sessionExtDTO.uid) &&
        Objects.equals(this.chunksList, sessionExtDTO.chunksList) &&
        Objects.equals(this.sessionAuditList, sessionExtDTO.sessionAuditList);
  }

  @Override
  public int hashCode() {
    // Objects.hash folds all thirty-two fields, with null counting as 0, and includes the full
    // contents of every list, so its cost grows with list sizes. Any setter, add call, or change
    // to a held list or Date alters the result, and an instance changed while it is a HashMap key
    // or in a HashSet can no longer be found.
    return Objects.hash(sessionId, clientTs, sessionTs, answerTs, creationTime, curTime, phoneNum, email, deviceType, status, posLong, posLat, posAlt, appVersion, timezone, cfgName, ip, numOfPufs, activity, exported, mobileSN, deviceSN, partId, rawDataList, puffs, calEvents, answers, answeredQuestions, containsData, uid, chunksList, sessionAuditList);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // The class-name line comes first, and each field then gets its own line indented by four
    // spaces, such as "    sessionId: 7".
    sb.append("class SessionExtDTO {\n");
    
    sb.append("    sessionId: ").append(toIndentedString(sessionId)).append("\n");
    // Dates print through Date.toString, which formats in the JVM's default time zone.
    sb.append("    clientTs: ").append(toIndentedString(clientTs)).append("\n");
    sb.append("    sessionTs: ").append(toIndentedString(sessionTs)).append("\n");
    sb.append("    answerTs: ").append(toIndentedString(answerTs)).append("\n");
    sb.append("    creationTime: ").append(toIndentedString(creationTime)).append("\n");
    sb.append("    curTime: ").append(toIndentedString(curTime)).append("\n");
    sb.append("    phoneNum: ").append(toIndentedString(phoneNum)).append("\n");
    sb.append("    email: ").append(toIndentedString(email)).append("\n");
    sb.append("    deviceType: ").append(toIndentedString(deviceType)).append("\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    posLong: ").append(toIndentedString(posLong)).append("\n");
    sb.append("    posLat: ").append(toIndentedString(posLat)).append("\n");
    sb.append("    posAlt: ").append(toIndentedString(posAlt)).append("\n");
    sb.append("    appVersion: ").append(toIndentedString(appVersion)).append("\n");
    sb.append("    timezone: ").append(toIndentedString(timezone)).append("\n");
    sb.append("    cfgName: ").append(toIndentedString(cfgName)).append("\n");
    sb.append("    ip: ").append(toIndentedString(ip)).append("\n");
    sb.append("    numOfPufs: ").append(toIndentedString(numOfPufs)).append("\n");
    sb.append("    activity: ").append(toIndentedString(activity)).append("\n");
    sb.append("    exported: ").append(toIndentedString(exported)).append("\n");
    sb.append("    mobileSN: ").append(toIndentedString(mobileSN)).append("\n");
    sb.append("    deviceSN: ").append(toIndentedString(deviceSN)).append("\n");
    sb.append("    partId: ").append(toIndentedString(partId)).append("\n");
    // Lists print through their own toString in square brackets, and toIndentedString pushes any
    // line breaks inside the elements four spaces further in.
    sb.append("    rawDataList: ").append(toIndentedString(rawDataList)).append("\n");
    sb.append("    puffs: ").append(toIndentedString(puffs)).append("\n");
    sb.append("    calEvents: ").append(toIndentedString(calEvents)).append("\n");
    sb.append("    answers: ").append(toIndentedString(answers)).append("\n");
    sb.append("    answeredQuestions: ").append(toIndentedString(answeredQuestions)).append("\n");
    sb.append("    containsData: ").append(toIndentedString(containsData)).append("\n");
    sb.append("    uid: ").append(toIndentedString(uid)).append("\n");
    sb.append("    chunksList: ").append(toIndentedString(chunksList)).append("\n");
    sb.append("    sessionAuditList: ").append(toIndentedString(sessionAuditList)).append("\n");
    // The closing brace ends the string with no trailing newline.
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the text null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Adds four spaces after every line break so a nested multi-line value lines up under its
    // field; "a\nb" becomes "a\n    b". The first line needs no extra indent because it follows
    // the field label.
    return o.toString().replace("\n", "\n    ");
  }
}
