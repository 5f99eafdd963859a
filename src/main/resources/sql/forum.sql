-- Schema of the forum's parts. Load with: mysql -uroot < src/main/resources/sql/forum.sql
CREATE DATABASE IF NOT EXISTS forum DEFAULT CHARACTER SET utf8mb4;
USE forum;

-- framework and guestbook (cn.js.fan)
DROP TABLE IF EXISTS guestbook;
CREATE TABLE guestbook (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  content TEXT,
  userName VARCHAR(100),
  ip VARCHAR(50),
  lydate VARCHAR(20),
  reply TEXT,
  redate VARCHAR(20),
  shopCode VARCHAR(50) DEFAULT 'default'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS user_priv;
CREATE TABLE user_priv (
  userName VARCHAR(100) NOT NULL,
  priv VARCHAR(50) NOT NULL,
  PRIMARY KEY (userName, priv)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- forum core (com.alvavel.forum)
DROP TABLE IF EXISTS forum_msg;
CREATE TABLE forum_msg (
  id BIGINT NOT NULL PRIMARY KEY,
  rootid BIGINT NOT NULL,
  replyid BIGINT NOT NULL DEFAULT -1,
  boardcode VARCHAR(50),
  name VARCHAR(100),
  title VARCHAR(255),
  content TEXT,
  KEY (rootid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS forum_sequence;
CREATE TABLE forum_sequence (
  type INT NOT NULL PRIMARY KEY,
  curId BIGINT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS forum_short_msg;
CREATE TABLE forum_short_msg (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255),
  content TEXT,
  sender VARCHAR(100),
  receiver VARCHAR(100),
  type INT,
  ip VARCHAR(50),
  rq VARCHAR(20)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS forum_user;
CREATE TABLE forum_user (
  name VARCHAR(100) NOT NULL PRIMARY KEY,
  nick VARCHAR(100),
  email VARCHAR(100),
  credit INT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS forum_score;
CREATE TABLE forum_score (
  userName VARCHAR(100) NOT NULL,
  code VARCHAR(20) NOT NULL,
  amount DECIMAL(16,2) NOT NULL DEFAULT 0,
  PRIMARY KEY (userName, code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- info plug-in (com.alvavel.forum.plugin.info)
DROP TABLE IF EXISTS plugin_info_board;
CREATE TABLE plugin_info_board (
  boardCode VARCHAR(50) NOT NULL PRIMARY KEY,
  boardRule TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS plugin_info;
CREATE TABLE plugin_info (
  id BIGINT NOT NULL PRIMARY KEY,
  typeCode VARCHAR(50) NOT NULL,
  userName VARCHAR(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- auction plug-in (com.alvavel.forum.plugin.auction)
DROP TABLE IF EXISTS plugin_auction_board;
CREATE TABLE plugin_auction_board (
  boardCode VARCHAR(50) NOT NULL PRIMARY KEY,
  auctionRule TEXT,
  skinCode VARCHAR(50) NOT NULL DEFAULT 'default'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS plugin_auction;
CREATE TABLE plugin_auction (
  msgRootId BIGINT NOT NULL PRIMARY KEY,
  name VARCHAR(255),
  userType INT NOT NULL DEFAULT 0,
  count INT NOT NULL DEFAULT 0,
  state INT NOT NULL DEFAULT 0,
  userName VARCHAR(100),
  sellType INT NOT NULL DEFAULT 0,
  beginDate VARCHAR(20),
  endDate VARCHAR(20),
  shopDir VARCHAR(50),
  curBidPrice DOUBLE NOT NULL DEFAULT 0,
  orderId INT NOT NULL DEFAULT -1,
  recommand INT NOT NULL DEFAULT 0,
  catalogCode VARCHAR(50),
  isShow INT NOT NULL DEFAULT 0,
  image VARCHAR(255),
  KEY (userName),
  KEY (orderId, endDate)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS plugin_auction_worth;
CREATE TABLE plugin_auction_worth (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  msgRootId BIGINT NOT NULL,
  moneyCode VARCHAR(50),
  price DOUBLE NOT NULL DEFAULT 0,
  dlt DOUBLE NOT NULL DEFAULT 0,
  referPrice DOUBLE NOT NULL DEFAULT 0,
  KEY (msgRootId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS plugin_auction_bid;
CREATE TABLE plugin_auction_bid (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  msgRootId BIGINT NOT NULL,
  name VARCHAR(100),
  price DOUBLE NOT NULL DEFAULT 0,
  bidDate VARCHAR(20),
  KEY (msgRootId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS plugin_auction_order;
CREATE TABLE plugin_auction_order (
  id INT NOT NULL PRIMARY KEY,
  auctionId BIGINT NOT NULL,
  auctionSellType INT NOT NULL DEFAULT 0,
  seller VARCHAR(100),
  buyer VARCHAR(100),
  price DOUBLE NOT NULL DEFAULT 0,
  moneyCode VARCHAR(50),
  totalPrice DOUBLE NOT NULL DEFAULT 0,
  amount INT NOT NULL DEFAULT 0,
  sellerScore INT NOT NULL DEFAULT -100,
  buyerScore INT NOT NULL DEFAULT -100,
  state INT NOT NULL DEFAULT 0,
  orderDate VARCHAR(20),
  payTime VARCHAR(20),
  deliverTime VARCHAR(20),
  commodityName VARCHAR(255),
  KEY (auctionId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS plugin_auction_shop;
CREATE TABLE plugin_auction_shop (
  userName VARCHAR(100) NOT NULL PRIMARY KEY,
  id INT NOT NULL,
  shopName VARCHAR(100),
  address VARCHAR(255),
  tel VARCHAR(50),
  shopDesc TEXT,
  isValid INT NOT NULL DEFAULT 0,
  reason VARCHAR(255),
  openDate VARCHAR(20),
  IS_RECOMMANDED INT NOT NULL DEFAULT 0,
  contacter VARCHAR(100),
  skinCode VARCHAR(50),
  logo VARCHAR(255),
  logoWidth INT NOT NULL DEFAULT 0,
  UNIQUE KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS plugin_auction_shop_dir;
CREATE TABLE plugin_auction_shop_dir (
  userName VARCHAR(100) NOT NULL,
  code VARCHAR(50) NOT NULL,
  dirName VARCHAR(100),
  catalogCode VARCHAR(50),
  color VARCHAR(20),
  sort INT NOT NULL DEFAULT 0,
  PRIMARY KEY (userName, code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS plugin_auction_dir;
CREATE TABLE plugin_auction_dir (
  code VARCHAR(50) NOT NULL PRIMARY KEY,
  name VARCHAR(100),
  parentCode VARCHAR(50),
  layer INT NOT NULL DEFAULT 1,
  orders INT NOT NULL DEFAULT 0,
  KEY (parentCode)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
INSERT INTO plugin_auction_dir (code, name, parentCode, layer, orders) VALUES ('root', '全部分类', '-1', 1, 0);
