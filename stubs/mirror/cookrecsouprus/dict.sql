-- The small reference book of soups that the mirror stand-in serves as dict.zip.
-- Made with: sqlite3 dict.db < dict.sql, then dict.db zipped alone as dict.zip.
CREATE TABLE structure (_id INTEGER PRIMARY KEY, name TEXT, casename TEXT, parentid INTEGER, ordernum INTEGER, searchable INTEGER);
CREATE TABLE dictionary (_id INTEGER PRIMARY KEY, word TEXT, caseword TEXT, descr TEXT, direction INTEGER, parentid INTEGER, ordernum INTEGER, searchable INTEGER);
CREATE TABLE words (_id INTEGER PRIMARY KEY, word TEXT);
CREATE TABLE wordsindex (wordid INTEGER, articleid INTEGER);
CREATE TABLE structwords (_id INTEGER PRIMARY KEY, word TEXT);
CREATE TABLE structwordsindex (wordid INTEGER, structid INTEGER);
CREATE INDEX dictionary_word ON dictionary (word);
CREATE INDEX dictionary_parentid ON dictionary (parentid);
CREATE INDEX structure_parentid ON structure (parentid);
CREATE INDEX words_word ON words (word);
CREATE INDEX structwords_word ON structwords (word);

INSERT INTO structure VALUES (1, 'супы', 'Супы', 0, 0, 0);
INSERT INTO structure VALUES (2, 'мясные супы', 'Мясные супы', 1, 1, 1);
INSERT INTO structure VALUES (3, 'рыбные супы', 'Рыбные супы', 1, 2, 1);
INSERT INTO structure VALUES (4, 'овощные супы', 'Овощные супы', 1, 3, 1);
INSERT INTO structure VALUES (5, 'борщи', 'Борщи', 2, 1, 1);

INSERT INTO dictionary VALUES (1, 'о супах', 'О супах', '<descr>Суп — жидкое блюдо, которое подают первым.</descr><br />1. Бульон варят на медленном огне.<br />2. Соль кладут в конце.', 0, 1, 1, 1);
INSERT INTO dictionary VALUES (2, 'борщ украинский', 'Борщ украинский', '<b4>Ингредиенты:</b4> свёкла, капуста, картофель, говядина.<br />1. Сварить бульон.<br />2. Добавить свёклу и капусту.', 0, 5, 1, 1);
INSERT INTO dictionary VALUES (3, 'борщ московский', 'Борщ московский', '<b4>Ингредиенты:</b4> свёкла, капуста, ветчина, сосиски.<br />1. Сварить бульон на говядине.<br />2. Добавить ветчину.', 0, 5, 2, 1);
INSERT INTO dictionary VALUES (4, 'солянка мясная сборная', 'Солянка мясная сборная', '<b4>Ингредиенты:</b4> говядина, колбаса, солёные огурцы, маслины, лимон.', 0, 2, 1, 1);
INSERT INTO dictionary VALUES (5, 'рассольник', 'Рассольник', '<b4>Ингредиенты:</b4> почки, перловка, солёные огурцы.', 0, 2, 2, 1);
INSERT INTO dictionary VALUES (6, 'уха', 'Уха', '<b4>Ингредиенты:</b4> окунь, ёрш, лук, картофель.', 0, 3, 1, 1);
INSERT INTO dictionary VALUES (7, 'щи из свежей капусты', 'Щи из свежей капусты', '<b4>Ингредиенты:</b4> капуста, морковь, лук, говядина.', 0, 4, 1, 1);
INSERT INTO dictionary VALUES (8, 'окрошка', 'Окрошка', '<b4>Ингредиенты:</b4> квас, огурцы, редис, яйца, зелень.', 0, 4, 2, 1);

INSERT INTO words VALUES (1, 'о'), (2, 'супах'), (3, 'борщ'), (4, 'украинский'), (5, 'московский'), (6, 'солянка'), (7, 'мясная'), (8, 'сборная'), (9, 'рассольник'), (10, 'уха'), (11, 'щи'), (12, 'из'), (13, 'свежей'), (14, 'капусты'), (15, 'окрошка');
INSERT INTO wordsindex VALUES (1, 1), (2, 1), (3, 2), (4, 2), (3, 3), (5, 3), (6, 4), (7, 4), (8, 4), (9, 5), (10, 6), (11, 7), (12, 7), (13, 7), (14, 7), (15, 8);
INSERT INTO structwords VALUES (1, 'мясные'), (2, 'супы'), (3, 'рыбные'), (4, 'овощные'), (5, 'борщи');
INSERT INTO structwordsindex VALUES (1, 2), (2, 2), (3, 3), (2, 3), (4, 4), (2, 4), (5, 5);
