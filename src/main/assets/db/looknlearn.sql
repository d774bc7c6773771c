CREATE TABLE ChapterMaster(ChapterID INTEGER PRIMARY KEY,ChapterName TEXT);
CREATE TABLE TopicMaster(TopicID INTEGER PRIMARY KEY,ChapterID INTEGER,TopicName TEXT,TopicNumber INTEGER,IsActive INTEGER DEFAULT 1,TopicImage TEXT);
CREATE TABLE SubTopicMaster(STMSubTopicID INTEGER,STMSubTopicName TEXT,STMSubTopicNo INTEGER,STMTopicID INTEGER,IsActive INTEGER DEFAULT 1);
CREATE TABLE MediaFileMaster(MFID INTEGER PRIMARY KEY,FCID INTEGER,FileCategory INTEGER,FileLength INTEGER,FileType INTEGER,MFChapterID INTEGER,MFExtension TEXT,MFIsActive INTEGER DEFAULT 1,MFOriginalName TEXT,MFPath TEXT,MFSequence INTEGER DEFAULT 1,MFSubTopicID INTEGER,MFSystemName TEXT,MFTopicID INTEGER,StandardSubjectMapID INTEGER,isUpdated INTEGER DEFAULT 0);
CREATE TABLE QuestionMaster(QuestionID INTEGER PRIMARY KEY,TopicID INTEGER,QuestionType INTEGER,QuestionMarks INTEGER);
CREATE TABLE eLearningUpdateVersionEntry(SSMId INTEGER,Version INTEGER,IsActive INTEGER DEFAULT 1);
CREATE TABLE ELVersionMaster(id INTEGER PRIMARY KEY AUTOINCREMENT,VersionID INTEGER,SSMId INTEGER,updated INTEGER DEFAULT 0);
INSERT INTO ChapterMaster VALUES
(2434,'Jr. KG. 1'),(2435,'Jr. KG. 2'),(2436,'Jr. KG. 3'),(2437,'Jr. KG. 4'),(2465,'Jr. KG. 5'),
(2438,'Sr. KG. 1'),(2439,'Sr. KG. 2'),(2440,'Sr. KG. 3'),(2441,'Sr. KG. 4'),(2443,'Sr. KG. 5'),
(2466,'Bal Bhavan 1'),(2467,'Bal Bhavan 2'),(2811,'Learn Zone');
INSERT INTO TopicMaster(TopicID,ChapterID,TopicName,TopicNumber,TopicImage)
SELECT ChapterID*10+n,ChapterID,'Topic '||n,n,'thumbs/t'||((ChapterID+n)%3+1)||'.png'
FROM ChapterMaster,(SELECT 1 AS n UNION SELECT 2);
INSERT INTO MediaFileMaster(MFID,MFTopicID,MFChapterID,MFExtension,MFPath)
SELECT TopicID,TopicID,ChapterID,'.zip','games/'||ChapterID||'/'||TopicNumber||'.zip' FROM TopicMaster;
