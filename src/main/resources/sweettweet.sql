-- The sweettweet database, its account and its tables. Load it as the database's root:
--   mysql < src/main/resources/sweettweet.sql
-- It ships no login account: the README shows the insert that adds one.

CREATE DATABASE IF NOT EXISTS sweettweet CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;

CREATE USER IF NOT EXISTS 'sweettweet'@'localhost' IDENTIFIED BY 'sweettweet';
GRANT ALL PRIVILEGES ON sweettweet.* TO 'sweettweet'@'localhost';

USE sweettweet;

CREATE TABLE user_role (
	value INT NOT NULL PRIMARY KEY,
	role_name VARCHAR(50) NOT NULL
);

CREATE TABLE users (
	id INT AUTO_INCREMENT PRIMARY KEY,
	uname VARCHAR(50) NOT NULL UNIQUE,
	pwd VARCHAR(100) NOT NULL,
	name VARCHAR(100),
	surname VARCHAR(100),
	role_id INT NOT NULL,
	create_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	status INT NOT NULL DEFAULT 0
);

CREATE TABLE tuser (
	id INT AUTO_INCREMENT PRIMARY KEY,
	user_id VARCHAR(30) NOT NULL UNIQUE,
	name VARCHAR(100),
	screen_name VARCHAR(50),
	statuses_count INT DEFAULT 0,
	favourites_count INT DEFAULT 0,
	followers_count INT DEFAULT 0,
	friends_count INT DEFAULT 0,
	location VARCHAR(255),
	time_zone VARCHAR(100),
	profile_image_url VARCHAR(500),
	last_status_date DATETIME,
	last_synch_date DATETIME,
	last_synch_by INT,
	create_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	status INT NOT NULL DEFAULT 0,
	needs_analyse INT NOT NULL DEFAULT 0
);

CREATE TABLE tuser_tweets (
	id INT AUTO_INCREMENT PRIMARY KEY,
	user_id VARCHAR(30) NOT NULL,
	tweet_id VARCHAR(30) NOT NULL,
	tweet_text TEXT,
	post_date DATETIME,
	INDEX (user_id)
);

CREATE TABLE tuser_keyword (
	id INT AUTO_INCREMENT PRIMARY KEY,
	user_id VARCHAR(30) NOT NULL,
	keyword VARCHAR(255) NOT NULL,
	post_date DATETIME,
	INDEX (user_id, keyword)
);

CREATE TABLE tuser_analyse (
	id INT AUTO_INCREMENT PRIMARY KEY,
	user_id VARCHAR(30) NOT NULL,
	tag_cloud VARCHAR(255),
	create_date DATETIME
);

CREATE TABLE tuser_tags (
	id INT AUTO_INCREMENT PRIMARY KEY,
	user_id VARCHAR(30) NOT NULL,
	analyse_id INT NOT NULL,
	tag VARCHAR(255),
	tag_count DECIMAL(10,3),
	analysis_date DATETIME,
	keyword_list TEXT,
	status INT NOT NULL DEFAULT 0
);

CREATE TABLE tuser_uppertags (
	id INT AUTO_INCREMENT PRIMARY KEY,
	user_id VARCHAR(30) NOT NULL,
	analyse_id INT NOT NULL,
	tag VARCHAR(255),
	tag_count DECIMAL(10,3),
	analysis_date DATETIME,
	keyword_list TEXT,
	status INT NOT NULL DEFAULT 0
);

CREATE TABLE stopwords (
	id INT AUTO_INCREMENT PRIMARY KEY,
	stopword VARCHAR(50) NOT NULL,
	status INT NOT NULL DEFAULT 0
);

CREATE TABLE twitter_stopwords (
	id INT AUTO_INCREMENT PRIMARY KEY,
	twitter_stopword VARCHAR(50) NOT NULL,
	status INT NOT NULL DEFAULT 0
);

CREATE TABLE punctuation (
	id INT AUTO_INCREMENT PRIMARY KEY,
	punctuation_mark VARCHAR(10) NOT NULL,
	status INT NOT NULL DEFAULT 0
);

INSERT INTO user_role (value, role_name) VALUES (1, 'ADMIN'), (2, 'USER');

INSERT INTO stopwords (stopword) VALUES
	('a'), ('an'), ('and'), ('are'), ('as'), ('at'), ('be'), ('but'), ('by'), ('for'), ('from'),
	('has'), ('have'), ('he'), ('her'), ('his'), ('i'), ('if'), ('in'), ('is'), ('it'), ('its'),
	('me'), ('my'), ('not'), ('of'), ('on'), ('or'), ('our'), ('she'), ('so'), ('that'), ('the'),
	('their'), ('they'), ('this'), ('to'), ('was'), ('we'), ('were'), ('what'), ('when'),
	('which'), ('who'), ('will'), ('with'), ('you'), ('your');

INSERT INTO twitter_stopwords (twitter_stopword) VALUES
	('rt'), ('via'), ('mt'), ('ht'), ('cc'), ('dm'), ('ff'), ('lol'), ('http'), ('https');

INSERT INTO punctuation (punctuation_mark) VALUES
	('-'), ('--'), ('...'), ('&'), ('/'), ('|'), (';'), ('*'), ('+'), ('#'), ('~');
